package net.ralsadex.telegramwatch.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.ralsadex.telegramwatch.utils.installer.Installer;

public class HttpsConnectionServicer {
    private static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    int timeout = 0;
    TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }
    };

    public HttpURLConnection getHttpsConnection(URL url) {
        try {
            return getSimpleHttpsConnection(url);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpURLConnection getSimpleHttpsConnection(URL url) throws CertificateException, NoSuchAlgorithmException, IOException {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            if (timeout != 0) {
                con.setConnectTimeout(timeout);
            }
            con.addRequestProperty("accept", "application/json;charset=UTF-8");
        } catch (Error err) {
            err.printStackTrace();
        }
        return con;
    }

    public int downloadApk(Context context,  Installer.DownloadApkTask downApkTask, String url, String apkPath, Installer.iDownloadAndInstallLisener lisener) {
        Log.e("ArtTest", "Downloading APK file from: " + url);
        int result = downloadBinaryFile(context, downApkTask,url, new File(apkPath), lisener);
        Log.e("ArtTest", "Downloading APK file from: " + result);
        return result;
    }


    public int downloadBinaryFile(Context context,  Installer.DownloadApkTask downApkTask, String URLPath, File file, Installer.iDownloadAndInstallLisener lisener) {
        int fileLength = 0;
        HttpURLConnection con = null;
        try {
            URL url = new URL(URLPath);
            con = getHttpsConnection(url);
            int responseCode = con.getResponseCode();
            System.out.println(URLPath + " " + responseCode);
            fileLength = con.getContentLength();
            byte[] data = new byte[1024*8];
            InputStream input = new BufferedInputStream(url.openStream(), 1024*8);
            OutputStream output = new FileOutputStream(file);
            Long total = 0L;
            int count = 0;
            int percent = 0;
            int lastPercent = 0;
            while ((count = input.read(data)) != -1) {
                if (downApkTask != null) {
                    if (downApkTask.isCancelled()) {
                        return -1;
                    }
                }
                total += count;
                output.write(data, 0, count);
                output.flush();
                // A server that gives no length (chunked) lets no percentage be counted.
                percent = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                if (lastPercent != percent) {
                    lisener.onDownloadPart(percent);
                    lastPercent = percent;
                }
            }
            output.flush();
            output.close();
            input.close();
            if (fileLength > 0 && file.length() != fileLength) {
                lisener.onDownloadComplete();
                System.out.println(URLPath + " " + -2);
                return -2;
            }
            lisener.onDownloadComplete();
            System.out.println(URLPath + " " + 0);
            return 0;

        } catch (Exception e) {
            System.out.println(URLPath + " " + "error code: " + e.getMessage());
            return -1;
        } finally {
            if (con != null)
                con.disconnect();
        }

    }
}
