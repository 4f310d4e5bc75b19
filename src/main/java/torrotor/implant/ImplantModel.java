package torrotor.implant;

/**
 * An implant overlay of the 3D planning, sibling of AbutmentModel. The jaw object browser declares
 * it only as a type.
 */
public class ImplantModel
{
}
