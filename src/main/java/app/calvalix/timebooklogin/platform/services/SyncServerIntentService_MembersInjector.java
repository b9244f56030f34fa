/*
 * Gives a SyncServerIntentService its database update manager through Dagger. create wraps the
 * provider, and injectMembers fetches one instance and assigns it to the service field.
 */
package app.calvalix.timebooklogin.platform.services;

import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncServerIntentService_MembersInjector implements MembersInjector<SyncServerIntentService> {
  private final Provider<IDatabaseUpdateManager> dataBaseUpdateManagerProvider;

  public SyncServerIntentService_MembersInjector(
      Provider<IDatabaseUpdateManager> dataBaseUpdateManagerProvider) {
    this.dataBaseUpdateManagerProvider = dataBaseUpdateManagerProvider;
  }

  public static MembersInjector<SyncServerIntentService> create(
      Provider<IDatabaseUpdateManager> dataBaseUpdateManagerProvider) {
    return new SyncServerIntentService_MembersInjector(dataBaseUpdateManagerProvider);
  }

  @Override
  public void injectMembers(SyncServerIntentService instance) {
    // A fresh provider call per injection; the manager's lifetime follows the provider's scope.
    injectDataBaseUpdateManager(instance, dataBaseUpdateManagerProvider.get());
  }

  public static void injectDataBaseUpdateManager(SyncServerIntentService instance,
      IDatabaseUpdateManager dataBaseUpdateManager) {
    // Plain field write, so dataBaseUpdateManager on the service must not be private.
    instance.dataBaseUpdateManager = dataBaseUpdateManager;
  }
}
