package gojni;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

import alveria.LoginMgr;
import branovo.Base;

/**
 * Part of the stand-in for libgojni: gojni.c binds each native method to invoke, which calls the
 * static method of the same name in a stand-in class, less a leading callback and operationID (an
 * instance method's takes its LoginMgr first). Listener setters and getters are served here.
 */
public final class Natives {
    private static final Class<?>[] SERVERS = {Sdk.class, Users.class, Files.class, Friends.class, Groups.class, Conversations.class, Messages.class};
    private static final List<Method> natives = new ArrayList<>();
    private static final List<Method> targets = new ArrayList<>();
    /** The callback of the call being served. */
    static Base callback;

    private Natives() {}

    private static int skip(Class<?>[] p) {
        return p.length > 1 && Base.class.isAssignableFrom(p[0]) && p[1] == String.class ? 2 : 0;
    }

    /** Name and JNI signature of each native method of c but _init, in the order of their ids. */
    static String[] routes(Class<?> c) {
        List<String> out = new ArrayList<>();
        for (Method m : c.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            List<Class<?>> params = new ArrayList<>(List.of(p).subList(skip(p), p.length));
            if (!Modifier.isStatic(m.getModifiers())) {
                params.add(0, LoginMgr.class);
            }
            Method t = target(m.getName(), params.toArray(new Class<?>[0]));
            if (!Modifier.isNative(m.getModifiers()) || m.getName().equals("_init") || t == null && !m.getName().endsWith("Listener")) {
                continue;
            }
            natives.add(m);
            targets.add(t);
            out.add(m.getName());
            out.add(MethodType.methodType(m.getReturnType(), p).toMethodDescriptorString());
        }
        return out.toArray(new String[0]);
    }

    private static Method target(String name, Class<?>[] params) {
        for (Class<?> s : SERVERS) {
            try {
                Method t = s.getDeclaredMethod(name, params);
                t.setAccessible(true);
                return t;
            } catch (NoSuchMethodException e) {
                // served by another class
            }
        }
        return name.matches("create\\w*Message\\w*") ? target("create", new Class<?>[] {Method.class, Object[].class}) : null;
    }

    /** Serves native method id, called on self (the class for a static method); a primitive result as a Long. */
    static Object invoke(int id, Object self, Object[] args) throws Exception {
        Method m = natives.get(id);
        boolean instance = !Modifier.isStatic(m.getModifiers());
        int skip = skip(m.getParameterTypes());
        List<Object> all = new ArrayList<>(Arrays.asList(args).subList(skip, args.length));
        if (instance) {
            all.add(0, self);
        }
        log(m.getName());
        if (targets.get(id) == null) {
            Sdk.Mgr mgr = instance ? Sdk.mgr((LoginMgr) self) : Sdk.made();
            return args.length == 1 ? mgr.listeners.put(m.getParameterTypes()[0], args[0]) : mgr.listeners.get(m.getReturnType());
        }
        Base cb = skip > 0 ? (Base) args[0] : null;
        callback = cb;
        try {
            Method t = targets.get(id);
            Object result = t.invoke(null, t.getName().equals("create") ? new Object[] {m, all.toArray()} : all.toArray());
            if (cb != null && m.getReturnType() == void.class) {
                cb.onSuccess(result == null ? "" : result instanceof Collection ? new JSONArray((Collection<?>) result).toString() : result.toString());
            }
            return result instanceof Boolean b ? (b ? 1L : 0L) : result;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            if (!(e.getCause() instanceof Sdk.Failure f)) {
                throw (Exception) e.getCause();
            }
            if (cb != null) {
                cb.onError(f.code, f.getMessage());
            } else if (m.getName().equals("checkResourceLoad")) {
                throw new Exception(f.getMessage());
            }
            return m.getReturnType() == String.class ? "" : m.getReturnType().isPrimitive() ? 0L : null;
        }
    }

    private static void log(String method) {
        if (!Sdk.dataDir().isEmpty()) {
            try (FileWriter w = new FileWriter(Sdk.dataDir() + "/sdk.log", true)) {
                w.write(System.currentTimeMillis() + " " + method + "\n");
            } catch (IOException e) {
                // the log is best effort
            }
        }
    }
}
