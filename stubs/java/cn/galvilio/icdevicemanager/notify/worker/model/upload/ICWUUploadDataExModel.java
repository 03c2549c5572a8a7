/*
 * Stand-in for ICWUUploadDataExModel of the galvilio scale SDK (cn.galvilio.icdevicemanager), which
 * can't be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.notify.worker.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * Measurement data a worker sends up, with the stage it belongs to.
 */
public class ICWUUploadDataExModel {

    public ICConstant.ICMeasureStep step;
    public Object model;
}
