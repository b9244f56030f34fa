/*
 * The static chain provideInstance, then proxyProvideUserRepository, lets other generated code
 * call the module without building a factory object.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the IUserRepository from the module on each get(), with no caching in this factory.
 */
public final class ApplicationSetup_ProvideUserRepositoryFactory implements Factory<IUserRepository> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideUserRepositoryFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public IUserRepository get() {
    return provideInstance(module);
  }

  public static IUserRepository provideInstance(ApplicationSetup module) {
    return proxyProvideUserRepository(module);
  }

  /**
   * create only stores the module; the repository is first requested on get().
   */
  public static ApplicationSetup_ProvideUserRepositoryFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideUserRepositoryFactory(module);
  }

  /**
   * A null from provideUserRepository becomes a NullPointerException with this message instead of
   * reaching the caller.
   */
  public static IUserRepository proxyProvideUserRepository(ApplicationSetup instance) {
    return Preconditions.checkNotNull(instance.provideUserRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
