/*
 * Stand-in for libgojni, the native library of the bindings. It binds every native method of
 * Alveria and LoginMgr to gojni.Natives.invoke, which serves the call in Java (stubs/gojni).
 */
#include <jni.h>
#include <ffi.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { ffi_cif cif; ffi_type *types[32]; char codes[32]; int n, id; char ret; } route;

static jclass natives, objectClass;
static jmethodID invokeID, routesID;
static int nextID;

static jobject box(JNIEnv *env, char c, void *v) {
    const char *name = c == 'I' ? "Integer" : c == 'J' ? "Long" : c == 'Z' ? "Boolean" : "Double";
    char cls[32], sig[48];
    sprintf(cls, "java/lang/%s", name);
    sprintf(sig, "(%c)Ljava/lang/%s;", c, name);
    jclass k = (*env)->FindClass(env, cls);
    jvalue arg = {0};
    memcpy(&arg, v, c == 'I' ? 4 : c == 'Z' ? 1 : 8);
    return (*env)->CallStaticObjectMethodA(env, k, (*env)->GetStaticMethodID(env, k, "valueOf", sig), &arg);
}

static void handle(ffi_cif *cif, void *ret, void **args, void *data) {
    route *r = data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jobjectArray a = (*env)->NewObjectArray(env, r->n, objectClass, NULL);
    for (int i = 0; i < r->n; i++) {
        char c = r->codes[i];
        (*env)->SetObjectArrayElement(env, a, i, c == 'L' ? *(jobject *) args[i + 2] : box(env, c, args[i + 2]));
    }
    jobject res = (*env)->CallStaticObjectMethod(env, natives, invokeID, r->id, *(jobject *) args[1], a);
    if ((*env)->ExceptionCheck(env) || r->ret == 'V') return;
    if (r->ret == 'L') *(jobject *) ret = res;
    else *(ffi_arg *) ret = (*env)->CallLongMethod(env, res, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, res), "longValue", "()J"));
}

static ffi_type *type(char c) {
    return c == 'I' ? &ffi_type_sint32 : c == 'J' ? &ffi_type_sint64 : c == 'Z' ? &ffi_type_uint8
        : c == 'D' ? &ffi_type_double : c == 'V' ? &ffi_type_void : &ffi_type_pointer;
}

static void bind(JNIEnv *env, const char *className) {
    jclass cls = (*env)->FindClass(env, className);
    jobjectArray pairs = (*env)->CallStaticObjectMethod(env, natives, routesID, cls);
    if ((*env)->ExceptionCheck(env)) return;
    int count = (*env)->GetArrayLength(env, pairs) / 2;
    JNINativeMethod *methods = calloc(count, sizeof(JNINativeMethod));
    for (int i = 0; i < count; i++) {
        jstring name = (*env)->GetObjectArrayElement(env, pairs, 2 * i);
        jstring sig = (*env)->GetObjectArrayElement(env, pairs, 2 * i + 1);
        const char *s = strdup((*env)->GetStringUTFChars(env, sig, NULL));
        route *r = calloc(1, sizeof(route));
        r->id = nextID++;
        r->types[0] = r->types[1] = &ffi_type_pointer;
        const char *p = s + 1;
        for (; *p != ')'; p++) {
            r->codes[r->n] = *p;
            r->types[2 + r->n++] = type(*p);
            if (*p == 'L') p = strchr(p, ';');
        }
        r->ret = p[1];
        ffi_prep_cif(&r->cif, FFI_DEFAULT_ABI, r->n + 2, type(r->ret), r->types);
        void *code;
        ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        ffi_prep_closure_loc(closure, &r->cif, handle, r, code);
        methods[i].name = strdup((*env)->GetStringUTFChars(env, name, NULL));
        methods[i].signature = (char *) s;
        methods[i].fnPtr = code;
    }
    (*env)->RegisterNatives(env, cls, methods, count);
}

JNIEXPORT void JNICALL Java_alveria_Alveria__1init(JNIEnv *env, jclass cls) {
    natives = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "gojni/Natives"));
    objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    invokeID = (*env)->GetStaticMethodID(env, natives, "invoke", "(ILjava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    routesID = (*env)->GetStaticMethodID(env, natives, "routes", "(Ljava/lang/Class;)[Ljava/lang/String;");
    bind(env, "alveria/Alveria");
    bind(env, "alveria/LoginMgr");
}

JNIEXPORT void JNICALL Java_branovo_Branovo__1init(JNIEnv *env, jclass cls) {}
