/*
 * A dialog that lists UPnP devices found on the network and, on a tap, hands the chosen device's
 * AVTransport service to the app-wide cast route. onCreate builds the views and binds
 * BrowserUpnpService. When the service connects, a registry listener is attached, the devices
 * already known are replayed, and a search starts. Registry callbacks then update the adapter on
 * the UI thread, and only while the dialog is showing. Dismissal detaches the listener and plays a
 * zoom-out before the window is actually closed.
 */
package com.zallalio.iptv_player.widgets;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.DeviceDisplay;
import com.zallalio.iptv_player.service.BrowserUpnpService;
import com.zallalio.iptv_player.views.ButtonFlat;
import com.zallalio.iptv_player.views.ZoomOutAnimator;
import com.nineoldandroids.animation.Animator;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.FixedAndroidLogHandler;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceId;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.seamless.util.logging.LoggingUtil;

public class CastDialog extends Dialog {

    private static final String TAG = "CastDialog";
    private TextView titleTextView;
    private OnCastListener castListener;
    private OnCheckListener castCheckListener;
    private View view;
    private View backView;
    private Context context;
    private ListView list;

    public void setOnCheckListener(OnCheckListener castCheckListener) {
        this.castCheckListener = castCheckListener;
    }

    public void setOnCastListener(OnCastListener castListener) {
        this.castListener = castListener;
    }

    public interface OnCastListener{
        void onClick();
    }

    public interface OnCheckListener{
        void onCheck();
    }

    /**
     * When true, a device tap also fires the cast listener; the check listener fires either way.
     */
    private boolean isCast;
    /**
     * Set only by the service connection and cleared on disconnect, so it is null until the bind
     * completes.
     */
    private AndroidUpnpService upnpService;
    private ArrayAdapter<DeviceDisplay> listAdapter;
    /**
     * One instance is used for both addListener and removeListener, so dismiss detaches exactly
     * the listener that was registered.
     */
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();

    public CastDialog(Context context, boolean isCast) {
        super(context, R.style.ThemeTranslucent);
        this.context = context;
        this.isCast = isCast;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_dialog);
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);
        titleTextView = (TextView) findViewById(R.id.title);
        list = (ListView) findViewById(R.id.list);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,R.color.primary), PorterDuff.Mode.SRC_IN);
        ButtonFlat button = (ButtonFlat) findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setTitle(context.getString(R.string.search_devices));
        LoggingUtil.resetRootHandler(new FixedAndroidLogHandler());
        // The adapter shows each DeviceDisplay's toString in the text1 view of the item_device
        // layout.
        listAdapter =  new ArrayAdapter<>(context, R.layout.item_device, android.R.id.text1);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The device is looked up by position in the adapter. The control point, the
                // service and the connected flag are stored on the app object, which is how other
                // code reaches the selected renderer after the dialog closes.
                Service service = listAdapter.getItem(position).getDevice().findService(new UDAServiceId("AVTransport"));
                ControlPoint controlPoint = upnpService.getControlPoint();
                iptvApp.get().castRoute.setControlPoint(controlPoint);
                iptvApp.get().castRoute.setService(service);
                iptvApp.get().castRoute.setConnected(true);
                // The check listener is called before the cast listener, so the connected state is
                // recorded before a cast is started.
                if(castCheckListener != null){
                    castCheckListener.onCheck();
                }
                if(isCast&&castListener != null){
                    castListener.onClick();
                }
                dismiss();
            }
        });
        // The connection object is also kept on the app object. Binding goes through the
        // application context, so the binding is not tied to this dialog's window.
        iptvApp.get().serviceConnection = serviceConnection;
        Intent intent = new Intent(getOwnerActivity(), BrowserUpnpService.class);
        iptvApp.get().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A null title hides the text view altogether. This only works after onCreate has looked up
     * the view; before that titleTextView is null.
     */
    public void setTitle(String title) {
        if (title == null) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    /**
     * Removing the registry listener first stops any further adapter updates. The zoom-out on the
     * content and the fade-out on the backdrop both run for 400 ms, and the window itself closes
     * only when the zoom-out ends. If anything here throws, the error is logged and the dialog
     * stays open.
     */
    @Override
    public void dismiss() {
        try{
            if (upnpService != null) {
                upnpService.getRegistry().removeListener(registryListener);
            }
            YoYo.with(new ZoomOutAnimator()).duration(400).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting moves the real dismissal out of the animator callback and onto a
                    // later pass of the UI message loop.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The superclass version is called directly, because calling the
                            // overridden dismiss would start the animation again.
                            CastDialog.super.dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(view);
            YoYo.with(Techniques.FadeOut).duration(400).playOn(backView);
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        // The listener is registered before the known devices are replayed, so a device that
        // arrives during the loop still comes in through a callback. Any duplicate is absorbed by
        // deviceAdded, which replaces an entry it already has instead of adding it twice.
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;

            listAdapter.clear();
            // Register a listener for device registration events
            upnpService.getRegistry().addListener(registryListener);

            // Now add all devices to the list we already know about
            for (Device device : upnpService.getRegistry().getDevices()) {
                registryListener.deviceAdded(device);
            }

            // Search asynchronously for all devices, they will respond soon
            upnpService.getControlPoint().search();
        }

        public void onServiceDisconnected(ComponentName className) {
            // With the field null, a later dismiss skips removing the listener.
            upnpService = null;
        }
    };

    /**
     * Every callback funnels into deviceAdded or deviceRemoved. Those methods do nothing while the
     * dialog is hidden and otherwise change the adapter only through runOnUiThread.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            // The device is listed as soon as discovery starts, before its descriptors are
            // fetched. When remoteDeviceAdded fires later, the entry is replaced at the same
            // index.
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
            // Failures are reported only while the dialog is showing. The toast is posted to the
            // UI thread; deviceRemoved does its own thread hop.
            if (isShowing()) {
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                CastDialog.this.getContext(),
                                "Discovery failed of '" + device.getDisplayString() + "': "
                                        + (ex != null ? ex.toString() : "Couldn't retrieve device/service descriptors"),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
                deviceRemoved(device);
            }
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, final LocalDevice device) {
            deviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, final LocalDevice device) {
            deviceRemoved(device);
        }

        /**
         * ArrayAdapter.getPosition finds an existing entry by equals on the fresh wrapper. For
         * example, if an equal entry sits at index 2, it is removed, the list closes up, and the
         * new wrapper is inserted back at index 2, so the row keeps its place with updated data.
         * With no match (-1), the wrapper is appended.
         */
        public void deviceAdded(final Device device) {
            if (isShowing())
                getOwnerActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        DeviceDisplay d = new DeviceDisplay(device);
                        int position = listAdapter.getPosition(d);
                        if (position >= 0) {
                            // Device already in the list, re-set new value at same position
                            listAdapter.remove(d);
                            listAdapter.insert(d, position);
                        } else {
                            listAdapter.add(d);
                        }
                    }
                });
        }

        /**
         * The matching entry is removed by equals on a fresh wrapper. If nothing matches, the list
         * is unchanged.
         */
        public void deviceRemoved(final Device device) {
            if (isShowing())
                getOwnerActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        listAdapter.remove(new DeviceDisplay(device));
                    }
                });
        }
    }

}
