/*
 * Stand-in for the native ping library (libPingManager.so) behind SearchEngine.Pinger.
 *
 * The program only asks IsSP2Installed(); the answer is always false, so the search
 * (SearchEngine/SearchMethodPureJavaImplNIO.java) takes its own FTP sweep and never calls the
 * other natives Pinger declares, which are therefore left out.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_SearchEngine_Pinger_IsSP2Installed(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}
