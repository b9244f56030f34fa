/*
 * Builds an IDatabaseUpdateManager for the dependency graph from a mark repository and a user
 * avatar repository, each drawn from an injected provider. get() resolves both providers on every
 * call and passes the results to provideDatabaseUpdateManager on the module. Nothing is cached in
 * this class, so any reuse of instances depends on the module and the providers.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager;
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository;
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationSetup_ProvideDatabaseUpdateManagerFactory implements Factory<IDatabaseUpdateManager> {
  private final ApplicationSetup module;

  private final Provider<IMarkRepository> markRepositoryProvider;

  private final Provider<IUserAvatarRepository> userAvatarRepositoryProvider;

  public ApplicationSetup_ProvideDatabaseUpdateManagerFactory(ApplicationSetup module,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<IUserAvatarRepository> userAvatarRepositoryProvider) {
    this.module = module;
    this.markRepositoryProvider = markRepositoryProvider;
    this.userAvatarRepositoryProvider = userAvatarRepositoryProvider;
  }

  @Override
  public IDatabaseUpdateManager get() {
    return provideInstance(module, markRepositoryProvider, userAvatarRepositoryProvider);
  }

  public static IDatabaseUpdateManager provideInstance(ApplicationSetup module,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<IUserAvatarRepository> userAvatarRepositoryProvider) {
    // Java evaluates arguments left to right, so the mark repository provider is asked first. An
    // exception from either provider stops the call before the module is reached.
    return proxyProvideDatabaseUpdateManager(module, markRepositoryProvider.get(), userAvatarRepositoryProvider.get());
  }

  public static ApplicationSetup_ProvideDatabaseUpdateManagerFactory create(ApplicationSetup module,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<IUserAvatarRepository> userAvatarRepositoryProvider) {
    return new ApplicationSetup_ProvideDatabaseUpdateManagerFactory(module, markRepositoryProvider, userAvatarRepositoryProvider);
  }

  public static IDatabaseUpdateManager proxyProvideDatabaseUpdateManager(ApplicationSetup instance,
      IMarkRepository markRepository, IUserAvatarRepository userAvatarRepository) {
    // checkNotNull rejects a null result from the module with a NullPointerException carrying the
    // quoted message.
    return Preconditions.checkNotNull(instance.provideDatabaseUpdateManager(markRepository, userAvatarRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
