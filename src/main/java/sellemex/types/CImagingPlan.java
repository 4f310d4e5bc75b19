package sellemex.types;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import sellemex.typesg.ImagingPlan;

/**
 * An imaging plan with its title. Views of plans listen for plan changes here.
 */
@SuppressWarnings("serial")
public class CImagingPlan implements Serializable {

    private static EventListenerList m_PlanChangeListeners = new EventListenerList();

    private ImagingPlan m_Plan;

    private String m_PlanTitle;

    public CImagingPlan(ImagingPlan plan, String planTitle) {
        m_Plan = plan;
        m_PlanTitle = planTitle;
    }

    public ImagingPlan getPlan() {
        return m_Plan;
    }

    public String getPlanTitle() {
        return m_PlanTitle;
    }

    public static void addPlanChangeListener(ChangeListener l) {
        m_PlanChangeListeners.add(ChangeListener.class, l);
    }

    /**
     * Notify the listeners that the given plan has changed; the event's source is the plan.
     */
    public static void planChanged(CImagingPlan plan) {
        ChangeEvent eve = new ChangeEvent(plan);
        Object[] l_Listeners = m_PlanChangeListeners.getListenerList();
        // Pairs are walked from the end, so the newest listener is notified first.
        for (int i = l_Listeners.length - 2; i >= 0; i -= 2) {
            if (l_Listeners[i] == ChangeListener.class) {
                ((ChangeListener) l_Listeners[i + 1]).stateChanged(eve);
            }
        }
    }
}
