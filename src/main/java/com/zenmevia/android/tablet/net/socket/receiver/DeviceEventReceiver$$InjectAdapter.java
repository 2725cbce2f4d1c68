/*
 * Dagger members-injection binding for DeviceEventReceiver. attach asks the linker for the
 * PushManager binding and for the members binding of DaggerBroadcastReceiver, and injectMembers
 * later uses both. get builds a receiver through its no-argument constructor and then injects it,
 * so attach must have run first or both binding fields are still null.
 */
package com.zenmevia.android.tablet.net.socket.receiver;

import com.zenmevia.android.tablet.dagger.DaggerBroadcastReceiver;
import com.zenmevia.android.tablet.manager.PushManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the generated registry to the fields and default constructor
 * for members injection.
 */
public  final class DeviceEventReceiver$$InjectAdapter extends Binding<com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver>
 {

  private Binding<PushManager> pushManager;

  private Binding<DaggerBroadcastReceiver> supertype;

  public DeviceEventReceiver$$InjectAdapter() {
    super("com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver", "members/com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver", false,
        com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver.class);
  }

  @SuppressWarnings("unchecked")
  @Override public  void attach(Linker linker) {
    pushManager = (Binding<PushManager>)linker.requestBinding("com.zenmevia.android.tablet.manager.PushManager", com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver.class, getClass().getClassLoader());
    // The "members/" key asks for the binding that fills the fields declared in
    // DaggerBroadcastReceiver, not one that builds an instance.
    supertype = (Binding<DaggerBroadcastReceiver>)linker.requestBinding("members/com.zenmevia.android.tablet.dagger.DaggerBroadcastReceiver", com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Both bindings go into the members set and none into the get set, because the constructor takes
   * no arguments.
   */
  @Override public  void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(pushManager);
    injectMembersBindings.add(supertype);
  }

  @Override public  com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver get() {
    com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver result = new com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver();
    injectMembers(result);
    return result;
  }

  /**
   * The subclass field is set first, then the supertype binding fills the inherited fields on the
   * same object.
   */
  @Override public  void injectMembers(com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver object) {
    object.pushManager = pushManager.get();
    supertype.injectMembers(object);
  }

}
