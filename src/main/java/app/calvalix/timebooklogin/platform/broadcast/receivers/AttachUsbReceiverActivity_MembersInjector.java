/*
 * Fills the injectable fields of an AttachUsbReceiverActivity for Dagger. Three providers are
 * held, and injectMembers takes one instance from each. The navigator and location manager are
 * handed to the BaseActivity injector, and the USB client is set directly.
 */
package app.calvalix.timebooklogin.platform.broadcast.receivers;

import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient;
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.BaseActivity_MembersInjector;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttachUsbReceiverActivity_MembersInjector implements MembersInjector<AttachUsbReceiverActivity> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<UsbClient> usbClientProvider;

  public AttachUsbReceiverActivity_MembersInjector(Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider, Provider<UsbClient> usbClientProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.usbClientProvider = usbClientProvider;
  }

  /**
   * Static factory that the Dagger component calls; it only wraps the providers, and no instance
   * is fetched until injectMembers runs.
   */
  public static MembersInjector<AttachUsbReceiverActivity> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider, Provider<UsbClient> usbClientProvider) {
    return new AttachUsbReceiverActivity_MembersInjector(viewNavigatorProvider, locationManagerProvider, usbClientProvider);
  }

  @Override
  public void injectMembers(AttachUsbReceiverActivity instance) {
    // Each call asks the providers anew, so whether the activity gets a shared or a fresh object
    // depends on how each provider is scoped.
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    injectUsbClient(instance, usbClientProvider.get());
  }

  public static void injectUsbClient(AttachUsbReceiverActivity instance, UsbClient usbClient) {
    // Direct field assignment, so usbClient on the activity must stay visible to this package and
    // not be private.
    instance.usbClient = usbClient;
  }
}
