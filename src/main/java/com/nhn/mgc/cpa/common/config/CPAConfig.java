/*
 * Singleton that loads "/cpa-config.properties" from the classpath once, when the class
 * initialises, and exposes the deployment phase and the web and API hosts. The properties object
 * is static and shared, and the constructor fills it. When the resource is absent, the phase falls
 * back to the default and both host getters return their built-in defaults.
 */
package com.nhn.mgc.cpa.common.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CPAConfig {

    private static final String TAG = "SDKConfig";

	private static final Properties properties = new Properties();
	/**
	 * Declared after properties so that the static Properties object already exists when this
	 * constructor runs during class initialisation.
	 */
	private static CPAConfig instance = new CPAConfig();
	private CPAPhase phase;

    private static final String CONFIG_FILENAME = "/cpa-config.properties";
	private static final String MGC_WEB_HOST_CONFIG_KEY = "mgc-web-host";
	private static final String MGC_API_HOST_CONFIG_KEY = "mgc-api-host";

	public static CPAConfig getInstance() {
		return instance;
	}

	/**
	 * Constructor.
	 */
	private CPAConfig() {
		InputStream configInputStream = CPAConfig.class.getResourceAsStream(CONFIG_FILENAME);
		if(configInputStream == null){
            Log.e(TAG, "can't find "+CONFIG_FILENAME+" file! set phase to default :" + CPAPhase.getDefaultPhase());
			this.phase = CPAPhase.getDefaultPhase();
			return;
		}

		try {
			properties.load(configInputStream);
			// A missing "phase" key uses the default phase's name; a value that names no CPAPhase
			// constant makes valueOf throw IllegalArgumentException, which fails class
			// initialisation.
			this.phase = CPAPhase.valueOf(properties.getProperty("phase", CPAPhase.getDefaultPhase().toString()));
		} catch(IOException e) {
			// A read failure surfaces as an unchecked exception, so getInstance() is unusable once
			// loading fails.
			throw new IllegalArgumentException(CONFIG_FILENAME + "의 설정정보를 loading 하는 도중 오류가 발생!");
		} finally {
			if(configInputStream != null) {
				try {
					configInputStream.close();
				} catch (IOException e1) {}
			}
		} 
	}

	public CPAPhase getPhase() {
		if(phase == null) throw new NullPointerException("Phase 정보가 초기화 되지 않았습니다.");
		return phase;
	}

	/**
	 * The value is read from the loaded properties on each call, and the default is used whenever
	 * the key is absent or the file was not found.
	 */
	public String getWebHost() {
		return properties.getProperty(MGC_WEB_HOST_CONFIG_KEY, "http://m.game.appstore.naver.com");
	}

	public String getApiHost() {
		return properties.getProperty(MGC_API_HOST_CONFIG_KEY, "http://apis.naver.com");
	}

}
