/*
 * Writes a view navigator, a location manager and a server API client into an
 * ActivityCalvalixEnter. The three providers are kept from construction and are queried only when
 * injectMembers runs. The first two values are routed through BaseActivity_MembersInjector, and
 * the client is stored in the activity's serverApiClient field directly.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.api.login.interfaces.IServerApiClient;
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * ActivityCalvalixEnter gets an IServerApiClient in addition to the BaseActivity fields.
 */
public final class ActivityCalvalixEnter_MembersInjector implements MembersInjector<ActivityCalvalixEnter> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<IServerApiClient> serverApiClientProvider;

  public ActivityCalvalixEnter_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IServerApiClient> serverApiClientProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.serverApiClientProvider = serverApiClientProvider;
  }

  public static MembersInjector<ActivityCalvalixEnter> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IServerApiClient> serverApiClientProvider) {
    return new ActivityCalvalixEnter_MembersInjector(
        viewNavigatorProvider, locationManagerProvider, serverApiClientProvider);
  }

  /**
   * A fresh get on each provider happens per call. The serverApiClient field must stay non-private
   * for the assignment here to compile.
   */
  @Override
  public void injectMembers(ActivityCalvalixEnter instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    instance.serverApiClient = serverApiClientProvider.get();
  }

  /**
   * Sets the API client alone, without reading any provider or changing the two BaseActivity
   * fields.
   */
  public static void injectServerApiClient(
      ActivityCalvalixEnter instance, IServerApiClient serverApiClient) {
    instance.serverApiClient = serverApiClient;
  }
}
