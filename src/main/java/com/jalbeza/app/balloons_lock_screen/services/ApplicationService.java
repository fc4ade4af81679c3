/*
 * Keeps a long-lived service that registers AutoStartLockScreen for unlock events and follows the
 * phone's call state. On Android O and later it runs in the foreground under a minimal-importance
 * notification. The call listener writes the shared "is_can_be_locked" preference that the
 * receiver reads: false while ringing or on a call, true when idle. While ringing or on a call it
 * also exits a running libGDX app. onDestroy removes both registrations, and onTaskRemoved starts
 * the service again.
 */
package com.jalbeza.app.balloons_lock_screen.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.jalbeza.app.balloons_lock_screen.helpers.Preferences;
import com.jalbeza.app.balloons_lock_screen.receivers.AutoStartLockScreen;

/**
 * Фоновый сервис: регистрирует AutoStartLockScreen и следит за состоянием звонков,
 * разрешая или запрещая показ экрана блокировки.
 */
public class ApplicationService extends Service {
	
	AutoStartLockScreen receiver;

	PhoneStateListener phoneStateListener;
	
	/**
	 * NotificationChannel exists only from API 26, so this is called only from inside the SDK_INT
	 * >= O branch of onCreate.
	 */
	private String createNotificationChannel() {

		String channelID = "my_service";
		String channelName = "My Background Service";
		NotificationChannel chan = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_MIN);
		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(chan);

		return channelID;
	}

	/**
	 * Only started use is supported; a bind request ends here and throws.
	 */
	@Override
	public IBinder onBind( Intent intent ) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Создается уведомление
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// The notification id is derived from the clock, so it always falls in 1..10000; for
		// example 1700000012345 % 10000 + 1 gives 2346. startForeground refuses 0.
		int id = (int) (System.currentTimeMillis() % 10000) + 1;

		// Below O no notification is posted, so the service runs as an ordinary background
		// service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification notification = new Notification.Builder(this, createNotificationChannel()).build();
			this.startForeground(id, notification);
		}

		// Фильтр: разблокировка экрана и загрузка, обрабатывается в AutoStartLockScreen
		IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		userPresentFilter.addAction("android.intent.action.BOOT_COMPLETED");

		// Kept in a field so onDestroy can unregister this same instance.
		receiver = new AutoStartLockScreen();
		registerReceiver(receiver, userPresentFilter);

		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// The listener is kept in a field because stopping updates in onDestroy requires passing
		// this same instance with LISTEN_NONE.
		telephonyManager.listen( phoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch( state ) {
						/* звонка нет: экран блокировки разрешен */
					case TelephonyManager.CALL_STATE_IDLE:
						Preferences.putBoolean(getBaseContext(), "is_can_be_locked", true);

						break;
						/* идет разговор: экран блокировки запрещен, приложение закрывается */
					case TelephonyManager.CALL_STATE_OFFHOOK:
						Preferences.putBoolean(getBaseContext(), "is_can_be_locked", false);

						// Gdx.app is a static that stays null until a libGDX application has been
						// created in this process, and this check avoids calling exit on null.
						if(Gdx.app!= null) {
							Gdx.app.exit();
						}

						break;
						/* входящий звонок: экран блокировки запрещен, приложение закрывается */
					case TelephonyManager.CALL_STATE_RINGING:
						Preferences.putBoolean(getBaseContext(), "is_can_be_locked", false);

						if(Gdx.app!= null) {
							Gdx.app.exit();
						}

						break;
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE );
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent,
		// which may then be null, is not read.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		super.onDestroy();
	}
	
	@Override
	public void onTaskRemoved( Intent i ) {
		// Removing the app from recents starts the service again; if it is still running,
		// startService only delivers another onStartCommand.
		startService(new Intent(this, ApplicationService.class));
		super.onTaskRemoved(i);
	}
}
