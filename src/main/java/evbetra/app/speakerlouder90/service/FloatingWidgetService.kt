package evbetra.app.speakerlouder90.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

// SKELETON (issue 7): the smallest form that compiles, replaced by the real widget service.
class FloatingWidgetService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
