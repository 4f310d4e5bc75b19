package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a 3D image (a CBCT volume) of a patient: its size in voxels and the voxel size.
 */
public class Image3d implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ImageID;
	private int m_PatientID;
	private int m_SizeX, m_SizeY, m_SizeZ;
	private double m_VoxelSize;

	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	public int getPatientID() { return m_PatientID; }
	public void setPatientID(int patientID) { m_PatientID = patientID; }
	/** Voxels along x (left to right), y (front to back) and z (bottom to top). */
	public int getSizeX() { return m_SizeX; }
	public void setSizeX(int size) { m_SizeX = size; }
	public int getSizeY() { return m_SizeY; }
	public void setSizeY(int size) { m_SizeY = size; }
	public int getSizeZ() { return m_SizeZ; }
	public void setSizeZ(int size) { m_SizeZ = size; }
	/** Edge of a voxel in mm. */
	public double getVoxelSize() { return m_VoxelSize; }
	public void setVoxelSize(double size) { m_VoxelSize = size; }
}
