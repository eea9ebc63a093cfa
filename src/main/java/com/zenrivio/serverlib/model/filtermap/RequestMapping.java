/*
 * Builds one process-wide table from request path to ReflectClassMethod and answers lookups
 * against it. The first getInstance call constructs the singleton, whose constructor runs Init;
 * Init passes the same classPool to each mapper in a fixed list, and each mapper puts its own
 * entries. After construction the pool is only read, through getRouteFitter.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求映射文件
 */
public class RequestMapping {
    /**
     * volatile makes a thread that sees a non-null instance also see the classPool filled in the
     * constructor.
     */
    private static volatile RequestMapping instance;

    private Map<String, ReflectClassMethod> classPool;
    private RequestMapping(){
        classPool = new HashMap<>();
        Init();

    }

    /**
     * Mappers run in list order and HashMap.put overwrites on duplicate keys, so if two mappers
     * register the same path, the one listed later wins.
     */
    private void Init(){
        List<IFilterMap> list = new ArrayList<>();
        list.add(new ConnectionFilterMap());
        list.add(new PhotoFilterMap());
        list.add(new VideoFilterMap());
        list.add(new FileFilterMap());
        list.add(new AudioFilterMap());
        list.add(new ContactFilterMap());
        list.add(new MessageFilterMap());
        list.add(new ApkFilterMap());
        list.add(new CalllogFilterMap());
        list.add(new AirMediaFiltterMap());
        list.add(new DeviceFilterMap());
        list.add(new RingtoneFilterMap());
        list.add(new CalendarFilterMap());
        list.add(new PermissionFilterMap());
        list.add(new SdcardFileFilterMap());
        list.add(new CloudFitterMap());
        list.add(new FlyShareFilterMap());
        list.add(new FactoryResetFilterMap());
        list.add(new TransferPairFilterMap());
        list.add(new TransferFileFilterMap());
        list.add(new WhatsAppFiltterMap());
        list.add(new AppControlFitterMap());
        list.add(new LogCatFilterMap());
        list.add(new QueryFilterMap());
        for(IFilterMap iFilterMap:list){
            iFilterMap.map(classPool);
        }
        // The route objects stay reachable through classPool; only the local list of mappers is
        // emptied.
        list.clear();
    }

    public static RequestMapping getInstance(){
        if(instance == null){
            synchronized (RequestMapping.class){
                if(instance == null){
                    instance = new RequestMapping();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an unknown path or null input, e.g. "/filelist" yields FileModel with list,
     * while "/FileList" yields null.
     */
    public ReflectClassMethod getRouteFitter(String mapping){
        if(classPool.containsKey(mapping)){
            return classPool.get(mapping);
        }
        return null;
    }
}
