// A scripted diagram. thiz is the diagram: thiz.getItem() is the row (getSamples()), thiz.getAxis()
// the domain axis, and thiz.getGenerator() takes the paint entries (add, setEndX).
