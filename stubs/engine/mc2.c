/*
 * Stand-in for the game's native engine (libmc2; the real one is C++ and not in this repo).
 * It implements every native method of the proxies and of Engine, and reports each call with its
 * arguments as one log line with tag "dagor.engine", through android.util.Log, so that a run or a
 * test sees what the engine heard.
 */
#include <jni.h>
#include <stdio.h>

static void report( JNIEnv *env, const char *line ){
	jclass log = (*env)->FindClass( env, "android/util/Log" );
	jmethodID i = (*env)->GetStaticMethodID( env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I" );
	(*env)->CallStaticIntMethod( env, log, i, (*env)->NewStringUTF( env, "dagor.engine" ), (*env)->NewStringUTF( env, line ) );
}

#define NO_ARGS( proxy, name ) \
	JNIEXPORT void JNICALL Java_com_evvofen_wrappers_##proxy##_##name( JNIEnv *env, jclass cls ){ \
		report( env, #proxy "." #name "()" ); \
	}

#define INT_ARG( proxy, name ) \
	JNIEXPORT void JNICALL Java_com_evvofen_wrappers_##proxy##_##name( JNIEnv *env, jclass cls, jint value ){ \
		char line[128]; \
		snprintf( line, sizeof line, #proxy "." #name "(%d)", (int)value ); \
		report( env, line ); \
	}

NO_ARGS( FacebookProxy, onUserLogin )
NO_ARGS( FacebookProxy, onUserLogout )
NO_ARGS( FacebookProxy, onPageMyLike )
INT_ARG( FacebookProxy, onPageFriendLikes )

NO_ARGS( VkProxy, onUserLogin )
NO_ARGS( VkProxy, onUserLogout )
NO_ARGS( VkProxy, onPageMyJoin )
INT_ARG( VkProxy, onPageFriendsJoin )

JNIEXPORT void JNICALL Java_com_evvofen_dagor_Engine_onGetAccount( JNIEnv *env, jclass cls, jstring account ){
	const char *name = (*env)->GetStringUTFChars( env, account, NULL );
	char line[512];
	snprintf( line, sizeof line, "Engine.onGetAccount(%s)", name );
	(*env)->ReleaseStringUTFChars( env, account, name );
	report( env, line );
}
