/*
 * Fills an ActivityChooseTime with five dependencies: the view navigator and location manager it
 * inherits from BaseActivity, a DeviceManager, a BluetoothClientLib and a database update manager.
 * The constructor and create take the five providers in the same order. injectMembers calls get on
 * each provider and stores the results, the first two via BaseActivity_MembersInjector and the
 * other three by assigning the activity's fields directly.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager;
import app.calvalix.timebooklogin.infrastructure.lockdevice.BluetoothClientLib;
import app.calvalix.timebooklogin.infrastructure.lockdevice.DeviceManager;
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChooseTime_MembersInjector implements MembersInjector<ActivityChooseTime> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  /**
   * Feeds the activity field named bluetoothClient, and the matching static setter takes its name
   * from that field.
   */
  private final Provider<BluetoothClientLib> bluetoothClientProvider;

  private final Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider;

  public ActivityChooseTime_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<BluetoothClientLib> bluetoothClientProvider,
      Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.bluetoothClientProvider = bluetoothClientProvider;
    this.mDatabaseUpdateManagerProvider = mDatabaseUpdateManagerProvider;
  }

  /**
   * Providers are passed positionally, but all five type arguments differ, so putting two
   * arguments in the wrong order fails to compile instead of mixing up dependencies.
   */
  public static MembersInjector<ActivityChooseTime> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<BluetoothClientLib> bluetoothClientProvider,
      Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider) {
    return new ActivityChooseTime_MembersInjector(
        viewNavigatorProvider,
        locationManagerProvider,
        deviceManagerProvider,
        bluetoothClientProvider,
        mDatabaseUpdateManagerProvider);
  }

  /**
   * Each call asks all five providers afresh, so repeated injection into the same activity
   * overwrites every field. The three direct assignments require deviceManager, bluetoothClient
   * and mDatabaseUpdateManager to be visible in this package.
   */
  @Override
  public void injectMembers(ActivityChooseTime instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    instance.deviceManager = deviceManagerProvider.get();
    instance.bluetoothClient = bluetoothClientProvider.get();
    instance.mDatabaseUpdateManager = mDatabaseUpdateManagerProvider.get();
  }

  /**
   * Writes only the device manager and leaves the other four fields of the activity unchanged.
   */
  public static void injectDeviceManager(
      ActivityChooseTime instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  /**
   * Writes only the Bluetooth client field and reads no provider.
   */
  public static void injectBluetoothClient(
      ActivityChooseTime instance, BluetoothClientLib bluetoothClient) {
    instance.bluetoothClient = bluetoothClient;
  }

  /**
   * Writes only the update manager and leaves the navigator, location manager, device manager and
   * Bluetooth client untouched.
   */
  public static void injectMDatabaseUpdateManager(
      ActivityChooseTime instance,
      IDatabaseUpdateManager mDatabaseUpdateManager) {
    instance.mDatabaseUpdateManager = mDatabaseUpdateManager;
  }
}
