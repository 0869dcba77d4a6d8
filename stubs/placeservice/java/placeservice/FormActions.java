/*
 * The replacement place service's actions for forms and surveys (see PlaceService).
 */
package placeservice;

final class FormActions {

    private FormActions() {
    }

    static void register(PlaceService service) {
    }
}
