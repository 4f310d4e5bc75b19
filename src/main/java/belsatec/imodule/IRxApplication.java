package belsatec.imodule;

import java.awt.Frame;

import belsatec.implant.ImplantActionController;

import romexis_lib_base.iserver.IBaseProxy;
import romexis_lib_resource.iserver.IResourceProxy;
import romexis_lib_resource.types.CPatient;
import romexis_lib_resource.types.CUser;
import sellemex.iserver.IImagingProxy;

/**
 * What the modules get of the client shell.
 */
public interface IRxApplication {

	public CUser getCurrentUser();

	/** The patient chosen in the main window, or null. */
	public CPatient getCurrentPatient();

	public int getClientWsID();

	public Frame getMainFrame();

	public IBaseProxy getBaseProxy();

	public IImagingProxy getImagingProxy();

	public IResourceProxy getResourceProxy();

	/** The implant library and implant actions shared by the modules that place implants. */
	public ImplantActionController getImplantActionController();
}
