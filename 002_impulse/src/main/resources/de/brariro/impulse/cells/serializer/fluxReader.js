// Flux reader configuration script.
// It runs once, before the first entry of a trace. Then the reader calls entry(producer, kind, fields)
// for each entry, before it applies the entry to the record; a changed field is what the reader applies.
// Kinds and their fields:
//   1 record [name]
//   2 scope  [id, parent, name]
//   3 signal [id, scope, name, description, type, scale, domain]
//   4 sample [id, position, value]
//   5 block  [compression, bytes]
//   6 end    [position]
//   165 sync []
// producer is the record producer (addScope, addSignal, getWriter, changed, current).

function entry(producer, kind, fields) {
}
