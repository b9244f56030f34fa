/*
 * Supplies a UsbPermissionGrantedReceiver with its USB client through Dagger: create wraps the
 * provider, and injectMembers fetches a client and writes it into the receiver's field.
 */
package app.calvalix.timebooklogin.platform.broadcast.receivers;

import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UsbPermissionGrantedReceiver_MembersInjector implements MembersInjector<UsbPermissionGrantedReceiver> {
  private final Provider<UsbClient> usbClientProvider;

  public UsbPermissionGrantedReceiver_MembersInjector(Provider<UsbClient> usbClientProvider) {
    this.usbClientProvider = usbClientProvider;
  }

  public static MembersInjector<UsbPermissionGrantedReceiver> create(
      Provider<UsbClient> usbClientProvider) {
    return new UsbPermissionGrantedReceiver_MembersInjector(usbClientProvider);
  }

  @Override
  public void injectMembers(UsbPermissionGrantedReceiver instance) {
    // The provider is asked on every injection, so the receiver gets whatever instance the
    // provider's scope yields.
    injectUsbClient(instance, usbClientProvider.get());
  }

  public static void injectUsbClient(UsbPermissionGrantedReceiver instance, UsbClient usbClient) {
    // Needs usbClient to be non-private in the receiver.
    instance.usbClient = usbClient;
  }
}
