package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the DeviceManager from the module on each get(); the name follows the module method
 * provideUsbContext.
 */
public final class ApplicationSetup_ProvideUsbContextFactory implements Factory<DeviceManager> {
  private final ApplicationSetup module;

  /**
   * Holds only the module; the module is asked for a new DeviceManager on every get().
   */
  public ApplicationSetup_ProvideUsbContextFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public DeviceManager get() {
    return provideInstance(module);
  }

  /**
   * Static entry that get() uses; it works without building a factory.
   */
  public static DeviceManager provideInstance(ApplicationSetup module) {
    return proxyProvideUsbContext(module);
  }

  /**
   * Binds the module now, but does not call provideUsbContext until get().
   */
  public static ApplicationSetup_ProvideUsbContextFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideUsbContextFactory(module);
  }

  public static DeviceManager proxyProvideUsbContext(ApplicationSetup instance) {
    // A null DeviceManager throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideUsbContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
