/*
 * Supplies a UsbAttachedBroadcastReceiver with its USB client through Dagger: create wraps the
 * provider, and injectMembers fetches a client and writes it into the receiver's field.
 */
package app.calvalix.timebooklogin.platform.broadcast.receivers;

import app.calvalix.timebooklogin.infrastructure.lockdevice.UsbClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UsbAttachedBroadcastReceiver_MembersInjector implements MembersInjector<UsbAttachedBroadcastReceiver> {
  private final Provider<UsbClient> usbClientProvider;

  public UsbAttachedBroadcastReceiver_MembersInjector(Provider<UsbClient> usbClientProvider) {
    this.usbClientProvider = usbClientProvider;
  }

  public static MembersInjector<UsbAttachedBroadcastReceiver> create(
      Provider<UsbClient> usbClientProvider) {
    return new UsbAttachedBroadcastReceiver_MembersInjector(usbClientProvider);
  }

  @Override
  public void injectMembers(UsbAttachedBroadcastReceiver instance) {
    // The provider is asked on every injection, so the receiver gets whatever instance the
    // provider's scope yields.
    injectUsbClient(instance, usbClientProvider.get());
  }

  public static void injectUsbClient(UsbAttachedBroadcastReceiver instance, UsbClient usbClient) {
    // Needs usbClient to be non-private in the receiver.
    instance.usbClient = usbClient;
  }
}
