/* Stand-in for libx5linker.so: loads a library from a file descriptor, runs its JNI_OnLoad with
 * this VM when it has one, and returns its load address. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <link.h>
#include <stdio.h>

JNIEXPORT jlong JNICALL Java_com_tencent_smtt_linker_X5Linker_nativeLoad(JNIEnv *env, jclass clazz, jint fd) {
    char path[64];
    snprintf(path, sizeof path, "/proc/self/fd/%d", fd);
    void *handle = dlopen(path, RTLD_NOW);
    if (!handle) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsatisfiedLinkError"), dlerror());
        return 0;
    }
    jint (*onLoad)(JavaVM *, void *) = (jint (*)(JavaVM *, void *)) dlsym(handle, "JNI_OnLoad");
    if (onLoad) {
        JavaVM *vm;
        (*env)->GetJavaVM(env, &vm);
        onLoad(vm, NULL);
    }
    struct link_map *map;
    dlinfo(handle, RTLD_DI_LINKMAP, &map);
    return (jlong) map->l_addr;
}
