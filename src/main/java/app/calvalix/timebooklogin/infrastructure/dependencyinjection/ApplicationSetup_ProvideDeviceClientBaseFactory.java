/*
 * Hands out the DeviceClientBase returned by the module's provideDeviceClientBase. Each get()
 * repeats that call, since this factory stores only the module.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceClientBase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideDeviceClientBaseFactory implements Factory<DeviceClientBase> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideDeviceClientBaseFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public DeviceClientBase get() {
    return provideInstance(module);
  }

  public static DeviceClientBase provideInstance(ApplicationSetup module) {
    return proxyProvideDeviceClientBase(module);
  }

  public static ApplicationSetup_ProvideDeviceClientBaseFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideDeviceClientBaseFactory(module);
  }

  public static DeviceClientBase proxyProvideDeviceClientBase(ApplicationSetup instance) {
    // checkNotNull fails with a NullPointerException and the quoted message if the module returns
    // null.
    return Preconditions.checkNotNull(instance.provideDeviceClientBase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
