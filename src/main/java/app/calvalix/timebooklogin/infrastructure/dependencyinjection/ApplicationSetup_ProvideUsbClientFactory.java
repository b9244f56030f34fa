/*
 * Provides the UsbClient returned by the module's provideUsbClient, calling the module anew on
 * each get().
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideUsbClientFactory implements Factory<UsbClient> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideUsbClientFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public UsbClient get() {
    return provideInstance(module);
  }

  public static UsbClient provideInstance(ApplicationSetup module) {
    return proxyProvideUsbClient(module);
  }

  public static ApplicationSetup_ProvideUsbClientFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideUsbClientFactory(module);
  }

  public static UsbClient proxyProvideUsbClient(ApplicationSetup instance) {
    // checkNotNull throws a NullPointerException with the quoted message when the module returns
    // null.
    return Preconditions.checkNotNull(instance.provideUsbClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
