/*
 * Starts the HTTP server on a new named thread so the caller is not blocked, and reports through
 * runStatus whether startup succeeded. stop may be called from another thread; the volatile
 * stopped flag and server reference let it act on a startup still in progress.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * 在独立线程中启动http服务
 */
public class StartHttpService {
    private volatile HttpSeriveCenter httpSeriveCenter;
    private volatile boolean stopped;
    public void Start(int port,IFunction<RequestData, ResponseData> listener ,IConsumer<Boolean> runStatus, IConsumer<ProgressData> onProgress) {
        stopped = false;
        Thread serviceThread = new Thread(() -> {
           try {
               httpSeriveCenter = new HttpSeriveCenter(port,listener,onProgress);
               // 20000 is NanoHTTPD's socket read timeout in milliseconds; start returns once the
               // listening socket is open.
               httpSeriveCenter.start(20000);
               // A stop() that ran before the assignment above saw null; the server is stopped here.
               if (stopped) {
                   httpSeriveCenter.stop();
                   return;
               }
              if( runStatus != null ) {
                  runStatus.accept(true);
              }
           }catch (Exception ex) {
               // Startup failures, such as the port already being in use, report false.
               if( runStatus != null ) {
                   runStatus.accept(false);
               }
           }
        });
        serviceThread.setName("app_http_Server");
        serviceThread.start();
    }

    public void stop() {
        stopped = true;
        if (httpSeriveCenter != null) httpSeriveCenter.stop();
    }
}
