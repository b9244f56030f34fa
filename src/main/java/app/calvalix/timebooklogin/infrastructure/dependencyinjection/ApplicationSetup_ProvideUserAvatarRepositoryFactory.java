/*
 * Each get() calls the module's provideUserAvatarRepository again, so this factory keeps no
 * instance of its own; get, provideInstance and the proxy method form one chain that ends in a
 * null check.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the IUserAvatarRepository that the database update manager factory also receives
 * through its provider.
 */
public final class ApplicationSetup_ProvideUserAvatarRepositoryFactory implements Factory<IUserAvatarRepository> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideUserAvatarRepositoryFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public IUserAvatarRepository get() {
    return provideInstance(module);
  }

  public static IUserAvatarRepository provideInstance(ApplicationSetup module) {
    return proxyProvideUserAvatarRepository(module);
  }

  /**
   * create only stores the module; nothing is provided until get() is called.
   */
  public static ApplicationSetup_ProvideUserAvatarRepositoryFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideUserAvatarRepositoryFactory(module);
  }

  /**
   * A null from the module becomes a NullPointerException with this message, so callers never
   * receive a null repository.
   */
  public static IUserAvatarRepository proxyProvideUserAvatarRepository(ApplicationSetup instance) {
    return Preconditions.checkNotNull(instance.provideUserAvatarRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
