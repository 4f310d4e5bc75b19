package sellemex.spline;

/**
 * Samples splines through control points given as x, y, z triples.
 */
public class SplineFactory
{
    /*
     *  uniform Catmull-Rom spline through all control points: n points per segment 
     *  (from t = 0 on), then the last control point; the end points are doubled 
     *  as outer neighbours. Triples in, triples out.
     */
    public static double[] createCatmullRom(double[] xyzTriples, int n)
    {
        int nP = xyzTriples.length / 3;
        
        if (nP < 2)
        {
            return xyzTriples.clone();
        }
        
        double[] result = new double[((nP - 1) * n + 1) * 3];
        int r = 0;
        
        for (int seg = 0; seg < nP - 1; ++seg)
        {
            int i0 = Math.max(seg - 1, 0) * 3;
            int i1 = seg * 3;
            int i2 = (seg + 1) * 3;
            int i3 = Math.min(seg + 2, nP - 1) * 3;
            
            for (int k = 0; k < n; ++k)
            {
                double t = (double) k / n;
                double t2 = t * t;
                double t3 = t2 * t;
                
                for (int c = 0; c < 3; ++c)
                {
                    double p0 = xyzTriples[i0 + c];
                    double p1 = xyzTriples[i1 + c];
                    double p2 = xyzTriples[i2 + c];
                    double p3 = xyzTriples[i3 + c];
                    
                    result[r++] = 0.5 * (2 * p1 + (p2 - p0) * t 
                                         + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2 
                                         + (3 * p1 - p0 - 3 * p2 + p3) * t3);
                }
            }
        }
        
        System.arraycopy(xyzTriples, (nP - 1) * 3, result, r, 3);
        
        return result;
    }
}
