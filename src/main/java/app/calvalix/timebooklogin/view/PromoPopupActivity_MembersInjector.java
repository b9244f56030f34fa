/*
 * Sets the navigator and location manager on a PromoPopupActivity from two providers.
 * injectMembers takes one object from each provider per call and passes it to the static helpers
 * of BaseActivity_MembersInjector. This class therefore has no field-writing helpers of its own.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PromoPopupActivity_MembersInjector implements MembersInjector<PromoPopupActivity> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public PromoPopupActivity_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<PromoPopupActivity> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new PromoPopupActivity_MembersInjector(
        viewNavigatorProvider, locationManagerProvider);
  }

  @Override
  public void injectMembers(PromoPopupActivity instance) {
    // The navigator is assigned before the location manager, following the order of the providers
    // in the constructor.
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
  }
}
