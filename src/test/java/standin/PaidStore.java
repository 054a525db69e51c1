package standin;

/** For tests only: the store stand-in takes payments (it answers unpaid otherwise). */
public final class PaidStore {
    public static void setPaid(boolean paid) {
        PlayStore.paid = paid;
    }
}
