/*
 * Gives a new, default ResponseData from each call to either method, without setting any field on
 * it.
 */
package com.zenrivio.anydroid.servicecenter;

import com.google.gson.Gson;
import com.zenrivio.serverlib.model.ResponseData;

public class ResponseError {
   private Gson gson=new Gson();
   public ResponseData invaidArgument(){
       return new ResponseData();
   }
   public ResponseData exportFile(){
       return new  ResponseData();
   }

}
