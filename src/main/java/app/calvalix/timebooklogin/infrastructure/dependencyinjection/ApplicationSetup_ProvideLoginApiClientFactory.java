/*
 * Supplies an IServerApiClient by calling provideLoginApiClient on the held module. get()
 * delegates through provideInstance to the static proxy on every call, with no caching.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideLoginApiClientFactory implements Factory<IServerApiClient> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideLoginApiClientFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public IServerApiClient get() {
    return provideInstance(module);
  }

  public static IServerApiClient provideInstance(ApplicationSetup module) {
    return proxyProvideLoginApiClient(module);
  }

  public static ApplicationSetup_ProvideLoginApiClientFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideLoginApiClientFactory(module);
  }

  public static IServerApiClient proxyProvideLoginApiClient(ApplicationSetup instance) {
    // checkNotNull turns a null client into a NullPointerException with the quoted message.
    return Preconditions.checkNotNull(instance.provideLoginApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
