package sellemex.tools;

/**
 * A source of voxel data, e.g. a generated abutment.
 */
public interface IVoxelSource
{
	/**
	 * Height of the voxel data in voxels.
	 */
	public int getSizeY();

	/**
	 * Loads the voxels, indexed [z][y][x]; 0 is empty.
	 * 
	 * @param fileName file to read from, null for the data the source holds or generates
	 */
	public short[][][] load3DData(String fileName);

	/**
	 * Voxels per pixel of the volume the data is placed in.
	 */
	public double getVoxelingScale();

	/**
	 * Resolution factor the data was voxelized with.
	 */
	public double getVoxelizingRes();
}
