/*
 * Fills the three dependency fields of a MainActivity from providers held by this injector. The
 * constructor, or create, keeps the providers. injectMembers then calls each provider's get once
 * and hands the result to a static helper that writes the field, in the order navigator, database
 * update manager, device manager. The static helpers take ready objects, so they can also be
 * called directly with instances obtained elsewhere.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager;
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  public MainActivity_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.mDatabaseUpdateManagerProvider = mDatabaseUpdateManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    return new MainActivity_MembersInjector(
        viewNavigatorProvider, mDatabaseUpdateManagerProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectViewNavigator(instance, viewNavigatorProvider.get());
    injectMDatabaseUpdateManager(instance, mDatabaseUpdateManagerProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
  }

  public static void injectViewNavigator(
      MainActivity instance, IViewNavigator viewNavigator) {
    // Writes the field directly, so the field must be visible to this class from the same package.
    instance.viewNavigator = viewNavigator;
  }

  public static void injectMDatabaseUpdateManager(
      MainActivity instance, IDatabaseUpdateManager mDatabaseUpdateManager) {
    instance.mDatabaseUpdateManager = mDatabaseUpdateManager;
  }

  public static void injectDeviceManager(MainActivity instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
