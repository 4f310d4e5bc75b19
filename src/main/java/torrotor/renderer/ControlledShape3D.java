package torrotor.renderer;

import javax.media.j3d.Shape3D;

/**
 * A shape of the 3D view that stands for a planning object.
 */
public class ControlledShape3D extends Shape3D
{
}
