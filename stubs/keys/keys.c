/* Stand-in for the app's native "keys" library (libkeys.so), which is not in the project: it would
 * hold the app's API and Uber secrets. This stand-in holds no secret: every getter returns "". */
#include <jni.h>

#define EMPTY_GETTER(cls, name) \
    JNIEXPORT jstring JNICALL Java_com_brinevan_ion_##cls##_##name(JNIEnv *env, jclass clazz) { \
        (void) clazz; \
        return (*env)->NewStringUTF(env, ""); \
    }

EMPTY_GETTER(IonRewards, getRewardsUberSecret)
EMPTY_GETTER(IonRewards, getEZRUberSecret)
EMPTY_GETTER(IonRewards, getYHSUberSecret)
EMPTY_GETTER(IonRewards, getDEUberSecret)
EMPTY_GETTER(IonRewards, getDonorUberSecret)
EMPTY_GETTER(IonRewards, getTeleNavUberSecret)

EMPTY_GETTER(utilities_UtilFuncs, getRewardsSecret)
EMPTY_GETTER(utilities_UtilFuncs, getYHSSecret)
EMPTY_GETTER(utilities_UtilFuncs, getDESecret)
EMPTY_GETTER(utilities_UtilFuncs, getEZRSecret)
EMPTY_GETTER(utilities_UtilFuncs, getTeleNavSecret)
EMPTY_GETTER(utilities_UtilFuncs, getShopToGiveSecret)
EMPTY_GETTER(utilities_UtilFuncs, getDonorSecret)
EMPTY_GETTER(utilities_UtilFuncs, getRewardsAppID)
EMPTY_GETTER(utilities_UtilFuncs, getYHSAppID)
EMPTY_GETTER(utilities_UtilFuncs, getDEAppID)
EMPTY_GETTER(utilities_UtilFuncs, getEZRAppID)
EMPTY_GETTER(utilities_UtilFuncs, getTeleNavAppID)
EMPTY_GETTER(utilities_UtilFuncs, getShopToGiveAppID)
EMPTY_GETTER(utilities_UtilFuncs, getDonorAppID)
