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
    private HttpSeriveCenter httpSeriveCenter;
    public void Start(int port,IFunction<RequestData, ResponseData> listener ,IConsumer<Boolean> runStatus, IConsumer<ProgressData> onProgress) {
        Thread serviceThread = new Thread(() -> {
           try {
               httpSeriveCenter = new HttpSeriveCenter(port,listener,onProgress);
               httpSeriveCenter.start(20000);
              if( runStatus != null ) {
                  runStatus.accept(true);
              }
           }catch (Exception ex) {
               if( runStatus != null ) {
                   runStatus.accept(false);
               }
           }
        });
        serviceThread.setName("app_http_Server");
        serviceThread.start();
    }

    public void stop() {
        if (httpSeriveCenter != null) httpSeriveCenter.stop();
    }
}
