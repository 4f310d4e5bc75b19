/*
 * Holds a jaw-motion recording as three parallel lists that addPose fills together, so index i of
 * the upper poses, lower poses and times is one sample. The target image id is fixed at
 * construction; the record id is set later.
 */
package sellemex.types;

import java.io.Serializable;
import java.util.ArrayList;

import javax.vecmath.Matrix4d;

/**
 * A jaw-motion recording on a 3D image: the poses of the upper and lower jaw at each sample time.
 */
public class Record implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int m_RecordID;
	private int m_Target3dId;
	private String m_Comment;
	private ArrayList<Matrix4d> m_UpperPoses = new ArrayList<Matrix4d>();
	private ArrayList<Matrix4d> m_LowerPoses = new ArrayList<Matrix4d>();
	private ArrayList<Double> m_Times = new ArrayList<Double>();

	public Record(int target3dId)
	{
		m_Target3dId = target3dId;
	}

	public void setComment(String comment)
	{
		m_Comment = comment;
	}

	public int getRecordID()
	{
		return m_RecordID;
	}

	public void setRecordID(int recordID)
	{
		m_RecordID = recordID;
	}

	public int getTarget3dId()
	{
		return m_Target3dId;
	}

	/**
	 * The matrices are stored by reference, so changing one afterwards changes the recorded pose.
	 */
	public void addPose(Matrix4d upper, Matrix4d lower, double t)
	{
		m_UpperPoses.add(upper);
		m_LowerPoses.add(lower);
		m_Times.add(t);
	}

	public ArrayList<Matrix4d> getUpperPoses()
	{
		return m_UpperPoses;
	}

	public ArrayList<Matrix4d> getLowerPoses()
	{
		return m_LowerPoses;
	}

	public ArrayList<Double> getTimes()
	{
		return m_Times;
	}
}
