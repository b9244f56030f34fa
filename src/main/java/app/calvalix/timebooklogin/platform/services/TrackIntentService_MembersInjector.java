/*
 * Injects TrackIntentService's five collaborators through Dagger: the server API client, location
 * manager, mark repository, remote settings client and database update manager. create or the
 * constructor stores one provider per dependency. injectMembers then fetches one instance from
 * each, in constructor order, and passes it to a matching static method that writes the service
 * field.
 */
package app.calvalix.timebooklogin.platform.services;

import app.calvalix.timebooklogin.core.config.FirebaseRemoteSettingsClient;
import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager;
import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient;
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.repositories.interfaces.IMarkRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackIntentService_MembersInjector implements MembersInjector<TrackIntentService> {
  /**
   * Each provider is only stored here and is not asked for an instance until injectMembers runs.
   */
  private final Provider<IServerApiClient> serverApiClientProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<IMarkRepository> markRepositoryProvider;

  private final Provider<FirebaseRemoteSettingsClient> firebaseRemoteSettingsClientProvider;

  private final Provider<IDatabaseUpdateManager> dataBaseUpdateManagerProvider;

  public TrackIntentService_MembersInjector(Provider<IServerApiClient> serverApiClientProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<FirebaseRemoteSettingsClient> firebaseRemoteSettingsClientProvider,
      Provider<IDatabaseUpdateManager> dataBaseUpdateManagerProvider) {
    this.serverApiClientProvider = serverApiClientProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.markRepositoryProvider = markRepositoryProvider;
    this.firebaseRemoteSettingsClientProvider = firebaseRemoteSettingsClientProvider;
    this.dataBaseUpdateManagerProvider = dataBaseUpdateManagerProvider;
  }

  public static MembersInjector<TrackIntentService> create(
      Provider<IServerApiClient> serverApiClientProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IMarkRepository> markRepositoryProvider,
      Provider<FirebaseRemoteSettingsClient> firebaseRemoteSettingsClientProvider,
      Provider<IDatabaseUpdateManager> dataBaseUpdateManagerProvider) {
    // The argument order must match the constructor; swapping two providers of the same declared
    // type would compile but wire the wrong object.
    return new TrackIntentService_MembersInjector(serverApiClientProvider, locationManagerProvider, markRepositoryProvider, firebaseRemoteSettingsClientProvider, dataBaseUpdateManagerProvider);
  }

  @Override
  public void injectMembers(TrackIntentService instance) {
    // Every provider is asked on each call, so injecting a second service gives shared or new
    // objects depending on each provider's scope.
    injectServerApiClient(instance, serverApiClientProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
    injectMarkRepository(instance, markRepositoryProvider.get());
    injectFirebaseRemoteSettingsClient(instance, firebaseRemoteSettingsClientProvider.get());
    // All five fields are set before the call returns, so the service can use any of them once
    // injection is done.
    injectDataBaseUpdateManager(instance, dataBaseUpdateManagerProvider.get());
  }

  public static void injectServerApiClient(TrackIntentService instance,
      IServerApiClient serverApiClient) {
    // Static so that other generated code can set this one field; it writes the field directly, so
    // it must not be private.
    instance.serverApiClient = serverApiClient;
  }

  public static void injectLocationManager(TrackIntentService instance,
      LocationManager locationManager) {
    // Same direct write for locationManager, with the same visibility need on the service.
    instance.locationManager = locationManager;
  }

  public static void injectMarkRepository(TrackIntentService instance,
      IMarkRepository markRepository) {
    // Direct write of the repository field; the service must keep it non-private.
    instance.markRepository = markRepository;
  }

  public static void injectFirebaseRemoteSettingsClient(TrackIntentService instance,
      FirebaseRemoteSettingsClient firebaseRemoteSettingsClient) {
    // Direct write of the remote settings client field.
    instance.firebaseRemoteSettingsClient = firebaseRemoteSettingsClient;
  }

  public static void injectDataBaseUpdateManager(TrackIntentService instance,
      IDatabaseUpdateManager dataBaseUpdateManager) {
    // Direct write of the update manager field, the last one injectMembers sets.
    instance.dataBaseUpdateManager = dataBaseUpdateManager;
  }
}
