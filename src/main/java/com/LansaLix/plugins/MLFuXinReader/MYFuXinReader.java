/*
 * Controls a remote PDF reader service through a Binder interface, using static methods and static
 * state. initPDF and openPDF2 bind to the service by action and package, and the shared connection
 * stores the returned interface when the system calls back. Every other call works only while that
 * interface is non-null; otherwise it does nothing or returns null. openPDF is the exception: it
 * saves the path and binds, and onServiceConnected opens the saved path later. Document paths are
 * taken relative to the external storage root, and pdfDestroy unbinds and drops the interface.
 */
package com.LansaLix.plugins.MLFuXinReader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.LansaLix.core.MLinkBaseActivity;
import com.fuxin.app.service.IFoxitMobileReader;

public class MYFuXinReader {


    /**
     * Set in onServiceConnected and cleared on disconnect and in pdfDestroy; null means no call
     * can reach the service yet.
     */
    private static IFoxitMobileReader mIFoxitMobileReader;
    /**
     * Path waiting for the connection; "" means nothing is pending, and a newer openPDF call
     * replaces an older pending path.
     */
    private static String unopenedpath = "";
    private static String unopenedcx = "";
    /**
     * Records that bindService returned without throwing, so pdfDestroy unbinds only after a bind.
     */
    private static boolean bound;

    public static String ACTION_NAME = "com.fuxin.adal.renda";

    /**
     * A single shared instance, so the object given to unbindService is the one passed to
     * bindService.
     */
    private static MyServiceConnection mConnection = new MyServiceConnection();

    /**
     * Binding is asynchronous: the interface is only available after onServiceConnected runs, not
     * when this method returns.
     */
    public static void initPDF(MLinkBaseActivity ctx) {
        Intent service = new Intent(ACTION_NAME);
        try {
            service.setPackage("com.foxit.reader.rms");
            ctx.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        } catch (Exception e) {
            Toast.makeText(ctx, "bindService err " + "请重启应用或点击默认打开文档进行重新绑定服务", Toast.LENGTH_LONG).show();
        }
    }

    public static void openPDF(String path,MLinkBaseActivity ctx) {
        try {
            if (mIFoxitMobileReader!=null&&path!=null) {
                // For example, "docs/a.pdf" becomes the external storage root followed by
                // "/docs/a.pdf".
                String path1 = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + path;
                System.out.println("path1==" + path1);
                mIFoxitMobileReader.openDocument(path1, false);
            }else {
                // remember the path so it can be opened once the service is connected
                unopenedpath=path;
                // A null path also lands here and becomes the pending path, which
                // onServiceConnected then skips because of its null check.
                initPDF(ctx);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(ctx,"adal-err",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds on every call, and when not yet connected initPDF binds a second time with the same
     * connection; test() runs only on an already live interface.
     */
    public static void openPDF2(MLinkBaseActivity ctx) {
        Intent service = new Intent(ACTION_NAME);
        service.setPackage("com.foxit.reader.rms");
        try {
            ctx.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        } catch (Exception e) {
            Toast.makeText(ctx, "bindService err " + "请重启应用或点击默认打开文档进行重新绑定服务", Toast.LENGTH_LONG).show();
        }

        try {
            if (mIFoxitMobileReader!=null) {
                mIFoxitMobileReader.test();
            }else {
                initPDF(ctx);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(ctx,"adal-err",Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Returns null both when not connected and when the remote call fails; only a failure shows a
     * toast.
     */
    public static String currentPdfPath(MLinkBaseActivity ctx){

        try {
            if (mIFoxitMobileReader!=null) {
                return mIFoxitMobileReader.getDocumentPath();
            }
        }  catch (RemoteException e) {
        e.printStackTrace();
        Toast.makeText(ctx,"error",Toast.LENGTH_SHORT).show();

        }
        return null;
    }


    /**
     * Boxed Integer so that null can signal that no page count was read.
     */
    public static Integer currentPdfTotalPage(MLinkBaseActivity ctx){

        try {
            if (mIFoxitMobileReader!=null) {
                return mIFoxitMobileReader.getDocumentPageCount();
            }
        }  catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(ctx,"error",Toast.LENGTH_SHORT).show();

        }
        return null;
    }

    public static Object currentPdfPage(MLinkBaseActivity ctx){

        try {
            if (mIFoxitMobileReader!=null) {
                return mIFoxitMobileReader.getCurrentPageIndex();
            }
        }  catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(ctx,"error",Toast.LENGTH_SHORT).show();

        }
        return null;
    }


    /**
     * The page string is parsed first, so "3" calls jumpToPage(3), while a non-numeric string goes
     * to the general catch and is only logged, with no toast.
     */
    public static void jumpToPage(String page,MLinkBaseActivity ctx) {
        try {
            if (mIFoxitMobileReader!=null) {
                mIFoxitMobileReader.jumpToPage(Integer.parseInt(page));
            }
        }  catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(ctx,"error",Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same path resolution as openPDF, but nothing is queued when not connected, so the
     * export is dropped.
     */
    public static void exportFDF(String path,MLinkBaseActivity ctx) {
        try {
            if (mIFoxitMobileReader!=null&&path!=null) {
                String path1 = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + path;
                mIFoxitMobileReader.exportFDF(path1);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(ctx,"adal-err",Toast.LENGTH_SHORT).show();
        }

    }

    public static void pdfDestroy(MLinkBaseActivity ctx) {
        if (bound) {
            ctx.unbindService(mConnection);
            bound = false;
        }
        // Cleared here directly because onServiceDisconnected is not called when the client
        // unbinds itself.
        mIFoxitMobileReader = null;
    }


    private static class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIFoxitMobileReader = IFoxitMobileReader.Stub.asInterface(service);
            Log.i("xxxxxx==","adal-con_ok----------");

            // Opens the path saved by openPDF before the connection existed.
            if (unopenedpath!=null && !"".equals(unopenedpath)) {
                String path1 = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + unopenedpath;
                System.out.println("path1=="+path1);
                try {
                    mIFoxitMobileReader.openDocument(path1, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Cleared even when openDocument threw, so a failed open is not retried on the
                // next connection.
                unopenedpath = "";
            }

        }

        /**
         * Called when the service goes away; afterwards openPDF binds again and the getters return
         * null.
         */
        public void onServiceDisconnected(ComponentName name) {
            Log.i("xxxxxx==","dddddddddddddadal-con_ok----------");
            mIFoxitMobileReader = null;
        }
    }

}
