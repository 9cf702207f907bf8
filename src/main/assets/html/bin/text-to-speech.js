var TextToSpeech = {
  displayButton: function () { Array.prototype.forEach.call(document.querySelectorAll('.speak'), function (b) { show(b, true); }); },
  remove: function () { Array.prototype.forEach.call(document.querySelectorAll('.speak'), function (b) { show(b, false); }); },
  // The hint popup's read-aloud button, first in its page: a tap reads the hint, a second one stops it.
  displayButtonForHint: function () {
    if (document.querySelector('.speak')) return;
    var button = document.createElement('button');
    button.className = 'speak';
    button.textContent = 'Écouter';
    button.onclick = function () {
      go(button.classList.contains('speaking') ? 'itooch://text-to-speech/stop' : 'itooch://text-to-speech/hint');
      button.classList.toggle('speaking');
    };
    document.body.insertBefore(button, document.body.firstChild);
  },
  // Speech has ended or was stopped: no button stays in its speaking state.
  allOff: function () { Array.prototype.forEach.call(document.querySelectorAll('.speak.speaking'), function (b) { b.classList.remove('speaking'); }); },
  updateLayout: function () { }
};
