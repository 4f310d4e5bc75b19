/*
 * Contract through which the implant dialogs drive the work: library edits that may throw and
 * report failure to the caller, edits of the implant currently placed on an image, switching the
 * add modes and registering for model change events.
 */
package belsatec.implant;

import java.util.Vector;

import belsatec.tools.DatabaseController;

import sellemex.tools.IVoxelSource;
import sellemex.types.CAbutmentLib;
import sellemex.types.CImplantLib;
import sellemex.typesg.Abutment;
import sellemex.typesg.Implant;

public interface IImplantActionController
{
  public DatabaseController getDatabaseController();
  public void addModelChangeListener(ModelChangeListener l);
  /**
   * In ImplantActionController this stores the library implant as current and then fires
   * ADD_IMPLANT with on set to true.
   */
  public void setImplantAdding(CImplantLib implantLib);
  public void setAbutmentAdding(CAbutmentLib abutmentLib);
  public void addAbutment(CAbutmentLib abutmentLib);
  public void addAbutment(Abutment a, IVoxelSource source);
  public void addAllImplants(Vector<CImplantLib> implants);
  public void addAllAbutments(Vector<CAbutmentLib> abutments);
  public void setDefaultImplant(CImplantLib implantLib) throws Exception;
  /**
   * ImplantActionController passes this to ImplantControl, which copies the library data onto the
   * held implant and rescales its apical end when the lengths differ.
   */
  public void matchCurrentImplant(CImplantLib implantLib);
  public void matchCurrentAbutment(CAbutmentLib abutmentLib);
  public void matchCurrentAbutment(Abutment a);
  public void addLibraryImplant(CImplantLib implantLib) throws Exception;
  public void updateLibraryImplant(CImplantLib implantLib) throws Exception;
  public void updateLibraryAbutment(CAbutmentLib abutmentLib) throws Exception;
  public void deleteLibraryImplant(CImplantLib implantLib) throws Exception;
  public void deleteLibraryAbutment(CAbutmentLib abutmentLib) throws Exception;
  public void deleteLibraryImplants(String manufacturer, String productLine) throws Exception;
  public void deleteLibraryAbutments(String manufacturer, String productLine) throws Exception;
  public void updateCurrentImplant(Implant i);
  public void updateCurrentAbutment(Abutment a);
  /**
   * ImplantActionController applies only the implant here and leaves the abutment unused.
   */
  public void updateCurrentImplant(Implant i, Abutment a);
  public void axisRotateImplant(double rotyCos, boolean rotXPlus, boolean viewZZ);    
  public void deleteAbutmentOfCurrentImplant();
  public IVoxelSource getAbutmentVoxelSource();
}
