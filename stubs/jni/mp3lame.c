/*
 * Stand-in for the app's native "mp3lame" library: a small JNI shim over Debian's libmp3lame
 * (libmp3lame-dev). It gives the two recording screens the initEncoder / encodeFile /
 * destroyEncoder methods they declare; the encoding itself is done by LAME.
 * encodeFile reads raw 16-bit PCM, high byte first (as the recording screens write it with
 * DataOutputStream), and writes an mp3 file.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static lame_t lame;

static void init_encoder(int channels, int sample_rate, int bitrate, int mode, int quality)
{
    if (lame != NULL)
        lame_close(lame);
    lame = lame_init();
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, sample_rate);
    lame_set_out_samplerate(lame, sample_rate);
    lame_set_brate(lame, bitrate);
    lame_set_mode(lame, channels == 1 ? MONO : (MPEG_mode) mode);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

static void destroy_encoder(void)
{
    if (lame != NULL)
        lame_close(lame);
    lame = NULL;
}

static int encode_file(JNIEnv *env, jstring source, jstring target)
{
    const char *src = (*env)->GetStringUTFChars(env, source, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, target, NULL);
    FILE *in = fopen(src, "rb");
    FILE *out = fopen(dst, "wb");
    int result = -1;

    if (lame != NULL && in != NULL && out != NULL) {
        short pcm[8192];
        unsigned char mp3[8192 * 5 / 4 + 7200];
        size_t n;
        int written;
        while ((n = fread(pcm, sizeof(short), 8192, in)) > 0) {
            size_t i;
            for (i = 0; i < n; i++)
                pcm[i] = (short) (((unsigned short) pcm[i] >> 8) | ((unsigned short) pcm[i] << 8));
            if (lame_get_num_channels(lame) == 1)
                written = lame_encode_buffer(lame, pcm, pcm, (int) n, mp3, sizeof(mp3));
            else
                written = lame_encode_buffer_interleaved(lame, pcm, (int) n / 2, mp3, sizeof(mp3));
            if (written > 0)
                fwrite(mp3, 1, (size_t) written, out);
        }
        written = lame_encode_flush(lame, mp3, sizeof(mp3));
        if (written > 0)
            fwrite(mp3, 1, (size_t) written, out);
        result = 0;
    }
    if (in != NULL)
        fclose(in);
    if (out != NULL)
        fclose(out);
    (*env)->ReleaseStringUTFChars(env, source, src);
    (*env)->ReleaseStringUTFChars(env, target, dst);
    return result;
}

/* MegaphoneAddFormActivity: initEncoder(numChannels, sampleRate, bitrate, mode, quality) */
JNIEXPORT void JNICALL Java_com_ralbetor_rdchat_activities_MegaphoneAddFormActivity_initEncoder(
        JNIEnv *env, jobject self, jint channels, jint rate, jint bitrate, jint mode, jint quality)
{
    init_encoder(channels, rate, bitrate, mode, quality);
}

JNIEXPORT jint JNICALL Java_com_ralbetor_rdchat_activities_MegaphoneAddFormActivity_encodeFile(
        JNIEnv *env, jobject self, jstring source, jstring target)
{
    return encode_file(env, source, target);
}

JNIEXPORT void JNICALL Java_com_ralbetor_rdchat_activities_MegaphoneAddFormActivity_destroyEncoder(
        JNIEnv *env, jobject self)
{
    destroy_encoder();
}

/* ProfileVoiceAddFormActivity: initEncoder(mode, inSampleRate, outBitrate, numChannels, quality) */
JNIEXPORT void JNICALL Java_com_ralbetor_rdchat_activities_ProfileVoiceAddFormActivity_initEncoder(
        JNIEnv *env, jobject self, jint mode, jint rate, jint bitrate, jint channels, jint quality)
{
    init_encoder(channels, rate, bitrate, mode, quality);
}

JNIEXPORT jint JNICALL Java_com_ralbetor_rdchat_activities_ProfileVoiceAddFormActivity_encodeFile(
        JNIEnv *env, jobject self, jstring source, jstring target)
{
    return encode_file(env, source, target);
}

JNIEXPORT void JNICALL Java_com_ralbetor_rdchat_activities_ProfileVoiceAddFormActivity_destroyEncoder(
        JNIEnv *env, jobject self)
{
    destroy_encoder();
}
