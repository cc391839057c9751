/*
 * Maps each known CPA web endpoint or app link to an enum entry holding its URL, the host name
 * used to recognise it and a description. Callers resolve an incoming request either by host name,
 * through an exact match, or by full URL, where logout is excluded, the profile link must match
 * exactly and the rest match by URL suffix.
 */
package com.nhn.mgc.cpa;

public enum CPAWebToUrlHost {

	CPA_LOGIN("/cpa/CPARequestForLogin.nhn", "CPARequestForLogin" , "CPA 최초로그인 보상"),
    CPA_GOAL("/cpa/CPARequestForGoal.nhn", "CPARequestForGoal", "CPA 목표달성 webView"),
    CPA_GIVE_GOAL("/cpa/giveCPARequestForGoal.nhn", "giveCPARequestForGoal", "CPA 목표달성 보상"),
	PROFILE_SAVE_FINISH("mgcweb2app://getProfile?action=setProfile", "setProfileForm", "프로필 설정 저장하기"),
    LOGOUT("https://nid.naver.com/nidlogin.logout", "nidlogin", "마일리지에서 사용하는 nid 로그아웃");

    String url;
    String host;
    String desc;

    CPAWebToUrlHost(String url, String host, String desc){
        this.url = url;
        this.host = host;
        this.desc = desc;
    }

    public String getUrl(){
        return url;
    }

    public String getDesc(){
        return desc;
    }

    public String getHost() {
        return host;
    }

    /**
     * Exact, case-sensitive comparison that returns the first entry in declaration order whose
     * host equals the argument; a null or unknown name gives null.
     */
    public static CPAWebToUrlHost getByCpaWebToHost(String hostName){
        for(CPAWebToUrlHost host : values()){
            if(host.getHost().equals(hostName)){
                return host;
            }
        }
        return null;
    }

    public static CPAWebToUrlHost getByCpaWebToUrl(String url) {
        // Logout URLs are never mapped to an entry
        if(url.startsWith(LOGOUT.getUrl())) return null;
        // The profile link carries a query string, so it is matched whole before the suffix loop
        // runs.
        if(url.equals(PROFILE_SAVE_FINISH.getUrl())) return PROFILE_SAVE_FINISH;

        // Suffix matching lets any scheme and host precede the path; the first entry in
        // declaration order that matches wins.
        for(CPAWebToUrlHost host : values()){
            if(url.endsWith(host.getUrl())){
                return host;
            }
        }
        return null;
    }

}
