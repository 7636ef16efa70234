// Stand-in for the maker's SDK application: tracks activities, sends UDP commands to the craft
// and reads its TCP status stream. The craft's address is a setting: system properties
// craft.host (default 127.0.0.1, this machine), craft.udpPort (8080), craft.tcpPort (8888);
// craft.drone=drone3 names that model.
package com.vison.baselibrary.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.PlayInfo;
import com.vison.baselibrary.listeners.AnalysisListener;
import com.vison.baselibrary.model.ConfigureInfo;
import com.vison.baselibrary.model.DroneEnum;
import com.vison.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseApplication extends Application {
    public static DroneEnum droneEnum;
    public static String SAVE_PATH;

    private static BaseApplication app;

    protected ActivityLifecycleListener activityLifecycleListener = new ActivityLifecycleListener();
    protected AnalysisListener analysisListener;

    private final String host = System.getProperty("craft.host", "127.0.0.1");
    private DatagramSocket udpSocket;
    private Socket tcpSocket;
    private volatile boolean tcpRun = true;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        if ("drone3".equals(System.getProperty("craft.drone"))) droneEnum = DroneEnum.drone3;
        registerActivityLifecycleCallbacks(activityLifecycleListener);
        setDecodeType();
        try {
            udpSocket = new DatagramSocket();
        } catch (IOException e) {
            LogUtils.e(e);
        }
        Thread tcpThread = new Thread(this::runTcpClient, "craft-tcp");
        tcpThread.setDaemon(true);
        tcpThread.start();
    }

    public static BaseApplication getApp() {
        return app;
    }

    protected void setDecodeType() {
        PlayInfo.decodeType = 1;
    }

    public void setAnalysisListener(AnalysisListener listener) {
        analysisListener = listener;
    }

    /** Called on the main thread with each read from the craft's TCP stream. */
    public void onTcpReceiveData(byte[] data) {
    }

    public void writeUDPCmd(byte[] cmd) {
        try {
            udpSocket.send(new DatagramPacket(cmd, cmd.length,
                    new InetSocketAddress(host, Integer.getInteger("craft.udpPort", 8080))));
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private void runTcpClient() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        byte[] buffer = new byte[1024];
        while (tcpRun) {
            try (Socket socket = new Socket()) {
                tcpSocket = socket;
                socket.connect(new InetSocketAddress(host, Integer.getInteger("craft.tcpPort", 8888)), 2000);
                socket.setSoTimeout(ConfigureInfo.checkTcp ? 3000 : 0);
                InputStream in = socket.getInputStream();
                int length;
                while (tcpRun && (length = in.read(buffer)) > 0) {
                    byte[] data = Arrays.copyOf(buffer, length);
                    mainHandler.post(() -> onTcpReceiveData(data));
                }
            } catch (IOException e) {
                LogUtils.i("tcp link down", e.getMessage());
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void initMainSaveFilePath() {
        File dir = new File(getExternalFilesDir(null), "media");
        dir.mkdirs();
        SAVE_PATH = dir.getAbsolutePath();
    }

    public void exitApp() {
        for (Activity activity : activityLifecycleListener.getActivities()) {
            activity.finish();
        }
        tcpRun = false;
        try {
            if (tcpSocket != null) tcpSocket.close();
        } catch (IOException ignored) {
        }
        udpSocket.close();
    }

    public static class ActivityLifecycleListener implements ActivityLifecycleCallbacks {
        private final List<Activity> activities = new ArrayList<>();

        public List<Activity> getActivities() {
            return new ArrayList<>(activities);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
