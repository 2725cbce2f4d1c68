package com.zenmevia.android.tablet.net.socket.receiver;

import com.zenmevia.android.tablet.dagger.DaggerBroadcastReceiver;
import com.zenmevia.android.tablet.manager.PushManager;

import d.d.b_2;
import d.d.h;

import java.util.Set;

/**
 * A binding from the generated registry to the fields and default constructor
 * for members injection.
 */
public  final class DeviceEventReceiver$$InjectAdapter extends b_2<com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver>
 {

  private b_2<PushManager> pushManager;

  private b_2<DaggerBroadcastReceiver> supertype;

  public DeviceEventReceiver$$InjectAdapter() {
    super("com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver", "members/com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver", false,
        com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver.class);
  }

  @SuppressWarnings("unchecked")
  @Override public  void attach(h linker) {
    // Both bindings must be resolved here, before get() or injectMembers() run. Otherwise those
    // methods would dereference null fields.
    pushManager = (b_2<PushManager>)linker.j("com.zenmevia.android.tablet.manager.PushManager", com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver.class, getClass().getClassLoader());
    supertype = (b_2<DaggerBroadcastReceiver>)linker.k("members/com.zenmevia.android.tablet.dagger.DaggerBroadcastReceiver", com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver.class, getClass().getClassLoader(), false, true);
  }

  @Override public  void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
    // Only members-injection dependencies are reported because the receiver is built with its
    // default constructor.
    injectMembersBindings.add(pushManager);
    injectMembersBindings.add(supertype);
  }

  @Override public  com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver get() {
    com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver result = new com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver();
    injectMembers(result);
    return result;
  }

  @Override public  void injectMembers(com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver object) {
    object.pushManager = pushManager.get();
    // This class's field is set first. The superclass binding then fills the fields declared in
    // DaggerBroadcastReceiver.
    supertype.injectMembers(object);
  }

}
