package standin;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the device's GPU, its GL thread and its screen, on the test class path only.
 * The GL20 answers as a driver would where libGDX needs an answer (shaders compile and link, a
 * program lists the uniforms and attributes its sources declare, objects get ids, framebuffers
 * are complete) and draws nothing; it remembers the last value of
 * each named uniform and counts draw calls, so a run can read what a frame asked for.
 * The GL thread's part (surface created and changed, one call per frame) and the finger on the
 * screen are played by the caller.
 */
public final class GlStandIn {

    public static final Map<String, Object[]> UNIFORMS = new ConcurrentHashMap<>();
    public static final Map<String, Integer> UNIFORM_IDS = new ConcurrentHashMap<>();
    public static final Map<String, Integer> CALLS = new ConcurrentHashMap<>();
    private static final Map<Integer, String> SHADER_SOURCES = new ConcurrentHashMap<>();
    private static final Map<Integer, List<String>> PROGRAM_UNIFORMS = new ConcurrentHashMap<>();
    private static final Map<Integer, List<String>> PROGRAM_ATTRIBUTES = new ConcurrentHashMap<>();
    private static int nextId = 1;

    public static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
            new Class<?>[] {GL20.class}, (proxy, m, args) -> gl20(proxy, m, args));

    public static final GL10 OLD_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, m, args) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0" : defaultValue(proxy, m, args));

    private static synchronized Object gl20(Object proxy, Method m, Object[] args) {
        String name = m.getName();
        CALLS.merge(name, 1, Integer::sum);
        switch (name) {
            case "glShaderSource":
                SHADER_SOURCES.put((Integer) args[0], (String) args[1]);
                return null;
            case "glAttachShader":
                declared(SHADER_SOURCES.get(args[1]), "uniform", PROGRAM_UNIFORMS.computeIfAbsent((Integer) args[0], k -> new ArrayList<>()));
                declared(SHADER_SOURCES.get(args[1]), "attribute", PROGRAM_ATTRIBUTES.computeIfAbsent((Integer) args[0], k -> new ArrayList<>()));
                return null;
            case "glGetShaderiv":
                ((IntBuffer) args[2]).put(0, 1);
                return null;
            case "glGetProgramiv":
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_ACTIVE_UNIFORMS ? PROGRAM_UNIFORMS.getOrDefault(args[0], List.of()).size()
                        : pname == GL20.GL_ACTIVE_ATTRIBUTES ? PROGRAM_ATTRIBUTES.getOrDefault(args[0], List.of()).size() : 1);
                return null;
            case "glCreateShader":
            case "glCreateProgram":
            case "glGenTexture":
            case "glGenBuffer":
            case "glGenFramebuffer":
            case "glGenRenderbuffer":
                return nextId++;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetActiveAttrib":
                return PROGRAM_ATTRIBUTES.get(args[0]).get((Integer) args[1]);
            case "glGetAttribLocation":
                return PROGRAM_ATTRIBUTES.getOrDefault(args[0], List.of()).indexOf(args[1]);
            case "glGetActiveUniform":
                return PROGRAM_UNIFORMS.get(args[0]).get((Integer) args[1]);
            case "glGetUniformLocation":
                return UNIFORM_IDS.computeIfAbsent((String) args[1], k -> UNIFORM_IDS.size() + 1);
            case "glGetString":
                return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
        }
        if (name.startsWith("glUniform")) {
            for (Map.Entry<String, Integer> uniform : UNIFORM_IDS.entrySet()) {
                if (uniform.getValue().equals(args[0])) {
                    UNIFORMS.put(uniform.getKey(), args);
                }
            }
        }
        return defaultValue(proxy, m, args);
    }

    /** The names that a shader source declares as "uniform" or "attribute", as a driver lists them after linking. */
    private static void declared(String source, String qualifier, List<String> names) {
        Matcher matcher = Pattern.compile(qualifier + "\\s+\\w+\\s+(\\w+)").matcher(source);
        while (matcher.find()) {
            if (!names.contains(matcher.group(1))) names.add(matcher.group(1));
        }
    }

    private static Object defaultValue(Object proxy, Method m, Object[] args) {
        switch (m.getName()) {
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "GlStandIn";
        }
        Class<?> r = m.getReturnType();
        if (r == int.class) return 0;
        if (r == boolean.class) return false;
        if (r == float.class) return 0f;
        if (r == long.class) return 0L;
        return null;
    }

    public static int calls(String name) {
        return CALLS.getOrDefault(name, 0);
    }

    /** The surface is created and sized: the listener's create(), then resize(width, height). */
    public static AndroidGraphics start(int width, int height) {
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(GL);
        graphics.onSurfaceCreated(OLD_GL, null);
        graphics.onSurfaceChanged(OLD_GL, width, height);
        return graphics;
    }

    /** One frame: queued input, then render(). */
    public static void frame() {
        ((AndroidGraphics) Gdx.graphics).onDrawFrame(OLD_GL);
    }

    /** A finger on the screen (pixels, y down): the event reaches the libGDX view, and the next frame hands it on. */
    public static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    /**
     * Runs a lifecycle step (pause, destroy) that waits for the GL thread to draw a frame, while a
     * helper thread answers as the GL thread would.
     */
    public static void withFramePump(Runnable lifecycleStep) {
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        Thread main = Thread.currentThread();
        AtomicBoolean done = new AtomicBoolean();
        Thread pump = new Thread(() -> {
            while (!done.get()) {
                Thread.State state = main.getState();
                if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) {
                    graphics.onDrawFrame(OLD_GL);
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stand-in GL thread");
        pump.setDaemon(true);
        pump.start();
        try {
            lifecycleStep.run();
        } finally {
            done.set(true);
            try {
                pump.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
