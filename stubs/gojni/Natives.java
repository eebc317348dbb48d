package gojni;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import alveria.LoginMgr;
import branovo.Base;

/**
 * Part of the stand-in for libgojni: gojni.c binds each native method of Alveria and LoginMgr to
 * invoke, which calls the static method of the same name that serves it in one of the stand-in
 * classes. An instance method's serving method takes its LoginMgr first.
 */
public final class Natives {
    private static final Class<?>[] SERVERS = {Sdk.class, Users.class, Files.class, Friends.class,
        Groups.class, Messages.class, Conversations.class};
    private static final List<Method> natives = new ArrayList<>();
    private static final List<Method> targets = new ArrayList<>();

    private Natives() {}

    /** Name and JNI signature of each native method of c but _init, in the order of their ids. */
    static String[] routes(Class<?> c) {
        List<String> out = new ArrayList<>();
        for (Method m : c.getDeclaredMethods()) {
            if (!Modifier.isNative(m.getModifiers()) || m.getName().equals("_init")) {
                continue;
            }
            List<Class<?>> params = new ArrayList<>(List.of(m.getParameterTypes()));
            if (!Modifier.isStatic(m.getModifiers())) {
                params.add(0, LoginMgr.class);
            }
            Method t = target(m.getName(), params.toArray(new Class<?>[0]));
            if (t == null) {
                continue;
            }
            natives.add(m);
            targets.add(t);
            StringBuilder sig = new StringBuilder("(");
            for (Class<?> p : m.getParameterTypes()) {
                sig.append(sig(p));
            }
            out.add(m.getName());
            out.add(sig.append(')').append(sig(m.getReturnType())).toString());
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
        return null;
    }

    private static String sig(Class<?> c) {
        if (c.isPrimitive()) {
            return c == boolean.class ? "Z" : c == int.class ? "I" : c == long.class ? "J" : c == double.class ? "D" : "V";
        }
        return "L" + c.getName().replace('.', '/') + ";";
    }

    /** Serves native method id, called on self (the class for a static method) with args. */
    static Object invoke(int id, Object self, Object[] args) throws Exception {
        Method m = natives.get(id);
        Object[] all = args;
        if (!Modifier.isStatic(m.getModifiers())) {
            all = new Object[args.length + 1];
            all[0] = self;
            System.arraycopy(args, 0, all, 1, args.length);
        }
        log(m.getName());
        Base cb = args.length > 0 && args[0] instanceof Base ? (Base) args[0] : null;
        try {
            Object result = targets.get(id).invoke(null, all);
            if (cb != null && m.getReturnType() == void.class) {
                cb.onSuccess(result == null ? "" : result.toString());
            }
            return result;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            } else if (!(e.getCause() instanceof Sdk.Failure)) {
                throw (Exception) e.getCause();
            }
            Sdk.Failure f = (Sdk.Failure) e.getCause();
            if (cb != null) {
                cb.onError(f.code, f.getMessage());
            } else if (m.getName().equals("checkResourceLoad")) {
                throw new Exception(f.getMessage());
            }
            Class<?> r = m.getReturnType();
            return r == String.class ? "" : r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        }
    }

    /** Appends the call to sdk.log in the current manager's dataDir. */
    private static void log(String method) {
        String dir = Sdk.dataDir();
        if (dir.isEmpty()) {
            return;
        }
        try (FileWriter w = new FileWriter(dir + "/sdk.log", true)) {
            w.write(System.currentTimeMillis() + " " + method + "\n");
        } catch (IOException e) {
            // the log is best effort
        }
    }
}
