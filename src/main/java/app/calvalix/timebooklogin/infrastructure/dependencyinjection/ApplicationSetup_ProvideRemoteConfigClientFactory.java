/*
 * Supplies a FirebaseRemoteSettingsClient by calling provideRemoteConfigClient on the held module.
 * Each get() goes through provideInstance to the static proxy and asks the module again, since
 * nothing is stored here.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.core.config.FirebaseRemoteSettingsClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideRemoteConfigClientFactory implements Factory<FirebaseRemoteSettingsClient> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideRemoteConfigClientFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public FirebaseRemoteSettingsClient get() {
    return provideInstance(module);
  }

  public static FirebaseRemoteSettingsClient provideInstance(ApplicationSetup module) {
    return proxyProvideRemoteConfigClient(module);
  }

  public static ApplicationSetup_ProvideRemoteConfigClientFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideRemoteConfigClientFactory(module);
  }

  public static FirebaseRemoteSettingsClient proxyProvideRemoteConfigClient(ApplicationSetup instance) {
    // A null client from the module raises a NullPointerException with the quoted message.
    return Preconditions.checkNotNull(instance.provideRemoteConfigClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
