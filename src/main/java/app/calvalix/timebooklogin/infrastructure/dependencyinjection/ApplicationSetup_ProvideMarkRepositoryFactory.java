/*
 * Provides an IMarkRepository by calling the module's provideMarkRepository each time get() runs;
 * this class holds only the module reference.
 */
package app.calvalix.timebooklogin.infrastructure.dependencyinjection;

import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationSetup_ProvideMarkRepositoryFactory implements Factory<IMarkRepository> {
  private final ApplicationSetup module;

  public ApplicationSetup_ProvideMarkRepositoryFactory(ApplicationSetup module) {
    this.module = module;
  }

  @Override
  public IMarkRepository get() {
    return provideInstance(module);
  }

  public static IMarkRepository provideInstance(ApplicationSetup module) {
    return proxyProvideMarkRepository(module);
  }

  public static ApplicationSetup_ProvideMarkRepositoryFactory create(ApplicationSetup module) {
    return new ApplicationSetup_ProvideMarkRepositoryFactory(module);
  }

  public static IMarkRepository proxyProvideMarkRepository(ApplicationSetup instance) {
    // checkNotNull rejects a null repository with a NullPointerException carrying the quoted
    // message.
    return Preconditions.checkNotNull(instance.provideMarkRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
