package com.welviro.slnkvqo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import android.os.IBinder;
import android.os.ServiceManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.Function;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric runner for the app on a device: the vendor call IWifiManager#doSlnkSuppCmd, which
 * android-all lacks, is linked to the stand-in supplicant (stubs/.../testing/VendorWifiSupplicant),
 * Build.BOARD is set before the app's classes load, and ServiceManager keeps the services that
 * the app adds (wifi_slnk).
 *
 * The board comes from {@link Board} on the test method or class, else -Dslnk.board, else apollo.
 * The app reads the board once per class load (VQOapp.IS_X1_BOARD, BoardValidator, BandStrategies),
 * so each board gets its own sandbox: the instrumentation configuration differs per board.
 */
public class VendorApiRunner extends RobolectricTestRunner {
  static final String STAND_IN = "com.welviro.slnkvqo.testing.VendorWifiSupplicant";
  /** The app's packages; com.welviro.slnkvqo.SlnkVqoServiceImpl makes the vendor call. */
  static final String[] APP_PACKAGES = {
      "com.welviro.", "app.", "settings.", "preferences.", "devicecheck.", "service."};

  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.TYPE, ElementType.METHOD})
  public @interface Board {
    /** apollo, saturn, x1, or any other name for an unsupported board. */
    String value();
  }

  public VendorApiRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  static String boardOf(FrameworkMethod method) {
    Board board = method.getAnnotation(Board.class);
    if (board == null) {
      board = method.getDeclaringClass().getAnnotation(Board.class);
    }
    return board != null ? board.value() : System.getProperty("slnk.board", "apollo");
  }

  @Override
  protected Class<?>[] getExtraShadows(FrameworkMethod method) {
    Class<?>[] shadows = super.getExtraShadows(method);
    shadows = Arrays.copyOf(shadows, shadows.length + 1);
    shadows[shadows.length - 1] = SystemServicesShadow.class;
    return shadows;
  }

  @Override
  protected Collection<Interceptor> findInterceptors() {
    List<Interceptor> all = new ArrayList<>(super.findInterceptors());
    all.add(new WifiVendorInterceptor());
    return all;
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    InstrumentationConfiguration.Builder builder =
        new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
    for (String pkg : APP_PACKAGES) {
      builder.addInstrumentedPackage(pkg);
    }
    return builder
        .doNotInstrumentPackage(STAND_IN.substring(0, STAND_IN.lastIndexOf('.') + 1))
        // names no class: it only makes the configuration, and so the sandbox, one per board
        .addInstrumentedPackage("board." + boardOf(method) + ".")
        .build();
  }

  @Override
  protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
      throws Throwable {
    ReflectionHelpers.callStaticMethod(sandbox.bootstrappedClass(ShadowBuild.class), "setBoard",
        ClassParameter.from(String.class, boardOf(method)));
    super.beforeTest(sandbox, method, bootstrappedMethod);
  }

  /**
   * Links an intercepted call (receiver, cmd) to STAND_IN.doSlnkSuppCmd(Object, String).
   * Robolectric re-creates interceptors inside the sandbox by reflection: public, no-arg constructor.
   */
  public static final class WifiVendorInterceptor extends Interceptor {
    public WifiVendorInterceptor() {
      super(new MethodRef("android.net.wifi.IWifiManager", "doSlnkSuppCmd"));
    }

    @Override
    public Function<Object, Object> handle(MethodSignature signature) {
      return (theClass, value, params) -> {
        throw new UnsupportedOperationException(signature.toString());
      };
    }

    @Override
    public MethodHandle getMethodHandle(String methodName, MethodType type)
        throws NoSuchMethodException, IllegalAccessException {
      ClassLoader sandbox = type.parameterType(0).getClassLoader();
      Class<?> standIn;
      try {
        standIn = Class.forName(STAND_IN, true, sandbox);
      } catch (ClassNotFoundException e) {
        throw new NoSuchMethodException(STAND_IN + ": " + e);
      }
      MethodType generic = type.changeParameterType(0, Object.class);
      return MethodHandles.publicLookup().findStatic(standIn, methodName, generic).asType(type);
    }
  }

  /** ServiceManager as a device has it: addService registers, getService/checkService find it. */
  @Implements(value = ServiceManager.class, isInAndroidSdk = false)
  public static class SystemServicesShadow extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new HashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
      added.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
      return added.containsKey(name) ? added.get(name) : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
      return added.containsKey(name) ? added.get(name) : ShadowServiceManager.checkService(name);
    }

    @Resetter
    public static void clear() {
      added.clear();
    }
  }
}
