/*
 * Writes the view navigator and location manager that every BaseActivity holds. injectMembers
 * fills both fields on a BaseActivity from providers kept since construction. The two static
 * setters let the other activity injectors in this package set the same fields on their subclasses
 * without creating this injector.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public BaseActivity_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new BaseActivity_MembersInjector(viewNavigatorProvider, locationManagerProvider);
  }

  /**
   * Assigns the fields directly, so viewNavigator and locationManager on BaseActivity must remain
   * visible to this package. Each call asks both providers again.
   */
  @Override
  public void injectMembers(BaseActivity instance) {
    instance.viewNavigator = viewNavigatorProvider.get();
    instance.locationManager = locationManagerProvider.get();
  }

  /**
   * Called by each subclass injector here with a value that injector has already taken from its
   * own provider. It performs a plain field write with no provider involved.
   */
  public static void injectViewNavigator(
      BaseActivity instance, IViewNavigator viewNavigator) {
    instance.viewNavigator = viewNavigator;
  }

  /**
   * Like injectViewNavigator, this writes a single field and leaves the navigator alone, so the
   * two setters can be called in either order.
   */
  public static void injectLocationManager(
      BaseActivity instance, LocationManager locationManager) {
    instance.locationManager = locationManager;
  }
}
