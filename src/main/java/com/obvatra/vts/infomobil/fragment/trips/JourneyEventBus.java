package com.obvatra.vts.infomobil.fragment.trips;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide bus of the journey replay events (begin, current position, end). Producers post
 * from animation and handler threads, so the subject is serialized.
 */
public class JourneyEventBus {
    private static final JourneyEventBus instance = new JourneyEventBus();
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static JourneyEventBus getInstance() {
        return instance;
    }

    public void setOnJourneyBegin(BeginJourneyEvent event) {
        subject.onNext(event);
    }

    public void setOnJourneyEnd(EndJourneyEvent event) {
        subject.onNext(event);
    }

    public void setOnJourneyUpdate(CurrentJourneyEvent event) {
        subject.onNext(event);
    }

    public Observable<Object> getOnJourneyEvent() {
        return subject.hide();
    }
}
