/*
 * Sets the view navigator and location manager on a BaseFaceIdentificationActivity, which is the
 * only state this injector handles. It stores both providers at construction. On each
 * injectMembers call, it passes their values to BaseActivity_MembersInjector's static setters,
 * which works because the class is a BaseActivity subtype.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFaceIdentificationActivity_MembersInjector implements MembersInjector<BaseFaceIdentificationActivity> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public BaseFaceIdentificationActivity_MembersInjector(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<BaseFaceIdentificationActivity> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new BaseFaceIdentificationActivity_MembersInjector(
        viewNavigatorProvider, locationManagerProvider);
  }

  /**
   * Both providers are read on every invocation, so repeated injection overwrites both fields with
   * the latest provided values.
   */
  @Override
  public void injectMembers(BaseFaceIdentificationActivity instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
  }
}
