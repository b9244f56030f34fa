/*
 * Supplies a BluetoothClientLib to the dependency graph by calling provideBluetoothClient on the
 * held ApplicationSetup module. get() goes through provideInstance to the static proxy, so the
 * module is asked again on every call, and this class caches nothing. Preconditions.checkNotNull
 * throws a NullPointerException with the quoted message if the module returns null.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideBluetoothClientFactory implements Factory<BluetoothClientLib> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideBluetoothClientFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public BluetoothClientLib get() {
    return provideInstance(module);
  }

  public static BluetoothClientLib provideInstance(ApplicationSetup module) {
    return proxyProvideBluetoothClient(module);
  }

  public static ApplicationSetup_ProvideBluetoothClientFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideBluetoothClientFactory(module);
  }

  public static BluetoothClientLib proxyProvideBluetoothClient(ApplicationSetup instance) {
    return Preconditions.checkNotNull(instance.provideBluetoothClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
